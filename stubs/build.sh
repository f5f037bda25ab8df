#!/bin/bash
# Builds the stand-ins of stubs/ for the tests and the start command (called by Maven in generate-test-resources):
# libffplayer.so from stubs/ffplayer/ffplayer.c, the androidx.test monitor classes that Robolectric needs,
# a key pair for the https host names of stubs/hosts, trusted through the test JVM's trust store, and the
# device's storage (target/device, $EXTERNAL_STORAGE of the tests and the start command) with a font of the machine's.
# Usage: stubs/build.sh JAVA_HOME MAVEN_LOCAL_REPOSITORY
set -e
JH="$1"; REPO="$2"; T=target
mkdir -p $T/native $T/aar
gcc -shared -fPIC -O1 -I"$JH/include" -I"$JH/include/linux" stubs/ffplayer/ffplayer.c -o $T/native/libffplayer.so
[ -f $T/aar/classes.jar ] || unzip -o -q "$REPO/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar -d $T/aar
mkdir -p $T/test-classes && unzip -o -q $T/aar/classes.jar -d $T/test-classes -x "META-INF/*"
if [ ! -f $T/stubs.jks ]; then
  san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
  "$JH/bin/keytool" -genkeypair -keystore $T/stubs.jks -storepass changeit -keypass changeit -alias stub \
    -keyalg RSA -dname CN=stub -ext "SAN=$san" -validity 3650 >/dev/null 2>&1
fi
mkdir -p $T/device/font && cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf $T/device/font/
