REM windows_script
@echo off
REM Engine start script, rendered from windows.run.gsp by OperatingSystem.createRunScript.
REM The engine classpath is in classpath.txt next to this script (a java argument file).
cd /d "%~dp0"
<%= javaPath %> <%= javaOpts %> <%= debugJavaOpts %> <%= crashEngine %> "-XX:ErrorFile=<%= errorFile %>" <%= timezone %> <% if (javaLibraryPath) { %>"-Djava.library.path=<%= javaLibraryPath %>" <% } %>-Djava.awt.headless=true -cp @classpath.txt <%= mainClass %> "<%= root %>" "<%= persistenceRoot %>" "<%= engineId %>" <%= programArgs %> %*
