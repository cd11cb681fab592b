#!/bin/sh
# Engine start script, rendered from unix.run.gsp by OperatingSystem.createRunScript.
# The engine classpath is in classpath.txt next to this script (a java argument file).
cd "$(dirname "$0")"
JAVA_OPTS="<%= javaOpts %>"
DEBUG_JAVA_OPTS="<%= debugJavaOpts %>"
exec <%= javaPath %> $JAVA_OPTS $DEBUG_JAVA_OPTS <%= crashEngine %> "-XX:ErrorFile=<%= errorFile %>" <%= timezone %> <% if (javaLibraryPath) { %>"-Djava.library.path=<%= javaLibraryPath %>" <% } %>-Djava.awt.headless=true -cp @classpath.txt <%= mainClass %> "<%= root %>" "<%= persistenceRoot %>" "<%= engineId %>" <%= programArgs %> "$@"
