#!/bin/sh
# Starts or stops the stub server (StubServer.java: a stand-in for the app's servers, for tests and runs on this
# machine). start: compiles it into work/, makes a key and self-signed certificate for every HTTPS host name
# (work/server.jks) and the trust store work/truststore.jks the JVMs are given, starts it in the background on
# 127.0.0.1:80 and :443 (log: work/server.log) and waits until it answers. stop: ends it (pid in work/server.pid).
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
WORK=$DIR/work
HOSTS=$DIR/../hosts
PASS=changeit

running() { [ -f "$WORK/server.pid" ] && kill -0 "$(cat "$WORK/server.pid")" 2>/dev/null; }

case "$1" in
start)
    if running; then echo "stub server already running (pid $(cat "$WORK/server.pid"))"; exit 0; fi
    mkdir -p "$WORK/classes"
    javac -d "$WORK/classes" "$DIR/StubServer.java"
    if [ ! -f "$WORK/server.jks" ] || [ ! -f "$WORK/truststore.jks" ]; then
        rm -f "$WORK/server.jks" "$WORK/truststore.jks" "$WORK/server.crt"
        SAN=$(grep -v '^#' "$HOSTS" | awk 'NF>=2 {printf "%sdns:%s", (n++ ? "," : ""), $2}')
        keytool -genkeypair -storetype JKS -keystore "$WORK/server.jks" -storepass $PASS -keypass $PASS \
            -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub server" -ext "san=$SAN" >/dev/null 2>&1
        keytool -exportcert -rfc -keystore "$WORK/server.jks" -storepass $PASS -alias stub -file "$WORK/server.crt" >/dev/null 2>&1
        keytool -importcert -noprompt -storetype JKS -keystore "$WORK/truststore.jks" -storepass $PASS \
            -alias stub -file "$WORK/server.crt" >/dev/null 2>&1
    fi
    java -Djava.awt.headless=true -cp "$WORK/classes" StubServer "$DIR/data" "$WORK" >"$WORK/server.log" 2>&1 &
    echo $! >"$WORK/server.pid"
    i=0
    until curl -s -o /dev/null --resolve lessons.example:80:127.0.0.1 http://lessons.example/apiv1/api/listening/cats; do
        i=$((i + 1))
        if [ $i -gt 100 ] || ! running; then echo "stub server did not start, see $WORK/server.log"; exit 1; fi
        sleep 0.2
    done
    echo "stub server running (pid $(cat "$WORK/server.pid"))"
    ;;
stop)
    if running; then kill "$(cat "$WORK/server.pid")"; echo "stub server stopped"; fi
    rm -f "$WORK/server.pid"
    ;;
*)
    echo "usage: $0 start|stop"; exit 2
    ;;
esac
