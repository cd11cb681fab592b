#!/bin/sh
# Engine start script, rendered from unix.run.gsp by OperatingSystem.createRunScript.
# The engine classpath is in classpath.txt next to this script (a java argument file).
cd "$(dirname "$0")"
exec <%= javaPath %> <%= javaOpts %> <%= debugJavaOpts %> <%= crashEngine %> "-XX:ErrorFile=<%= errorFile %>" <%= timezone %> <% if (javaLibraryPath) { %>"-Djava.library.path=<%= javaLibraryPath %>" <% } %>-Djava.awt.headless=true -cp @classpath.txt <%= mainClass %> "<%= root %>" "<%= persistenceRoot %>" "<%= engineId %>" <%= programArgs %> "$@"
