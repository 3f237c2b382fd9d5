#!/bin/sh
# Update installer: silentUpdate.sh action [update.properties]
INSTALLER_DIR=`dirname "$0"`
INSTALLER_DIR=`cd "$INSTALLER_DIR" && pwd`
if [ -n "$JAVA_HOME" ]; then JAVA="$JAVA_HOME/bin/java"; else JAVA=java; fi
exec "$JAVA" $JAVA_OPTS -cp "$INSTALLER_DIR/lib/*" com.ibm.wsam.update.controller.UpdateController "$@"
