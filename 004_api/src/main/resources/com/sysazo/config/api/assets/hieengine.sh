#!/bin/sh
# Engine control inside the pod: runs ControlProcess with the caller's arguments
# (stop|kill|status|loggerReset|getProgress|list <path> ...) on the engine in %%ROOT%%.
# The control jars are in engine_control/ under the engine root.
cd "%%ROOT%%" || exit 1
JAVA=java
if [ -n "$JAVA_HOME" ]; then JAVA="$JAVA_HOME/bin/java"; fi
exec "$JAVA" -cp "%%CONTROL_PROCESS_CLASSPATH%%" com.sysazo.config.api.control.ControlProcess "$@" -r "%%ROOT%%" -p "%%PERSISTENCE_ROOT%%"
