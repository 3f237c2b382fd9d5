#!/bin/sh
# AMCryptoManager: amcrypto.sh -genkey | -encrypt <text> | -decrypt <text> | -encyptPropertyFile <file> | -decryptPropertyFile <file>
INSTALLER_DIR=`dirname "$0"`
INSTALLER_DIR=`cd "$INSTALLER_DIR" && pwd`
if [ -n "$JAVA_HOME" ]; then JAVA="$JAVA_HOME/bin/java"; else JAVA=java; fi
exec "$JAVA" $JAVA_OPTS -cp "$INSTALLER_DIR/lib/*" com.ibm.tivoli.security.AMCryptoManager "$@"
