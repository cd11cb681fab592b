#!/bin/sh
# Starts the engine in the pod. The engine id PROJECT_ID is the one the kube node writes to
# engine.xml; ControlProcess (hieengine.sh) finds the engine process by it.
# Classpath: classpath.txt when the package has one (devel mode, jars in ../lib), else every jar in ../lib.
cd "%%ROOT%%" || exit 1
mkdir -p "%%PERSISTENCE_ROOT%%"
if [ -f classpath.txt ]; then CP=$(cat classpath.txt); else CP="../lib/*"; fi
JAVA=java
if [ -n "$JAVA_HOME" ]; then JAVA="$JAVA_HOME/bin/java"; fi
exec "$JAVA" -Duser.timezone=UTC -Djava.awt.headless=true %%JAVA_OPTS%% %%DEBUG_JAVA_OPTS%% -XX:ErrorFile="%%PERSISTENCE_ROOT%%/crash.log" -cp "$CP" com.sysazo.medicalflow.MedicalBoxManager "%%ROOT%%" "%%PERSISTENCE_ROOT%%" "PROJECT_ID" "$@"
