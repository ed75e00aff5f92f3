#!/usr/bin/env bash
# The app's start: builds, then launches MainActivity under Robolectric and plays the web page's part.
# Plugin calls, one a line as "SERVICE ACTION JSON-ARGS", come from the file given as $1 or from standard input;
# every reply is printed. QUIET_MS (default 3000) is how long it waits for later replies after the last call.
# Before the app it starts, unless already running, the MQTT broker (mosquitto on 127.0.0.1:1883) and the insurer
# backend replacement (HTTP on 127.0.0.1:8089, log in target/backend.log); both are stopped when the app ends.
set -euo pipefail
cd "$(dirname "$0")"
calls=${1:-}
[ -z "$calls" ] || calls=$(realpath "$calls")
mvn -q -DskipTests test-compile
mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath
PATH=$PATH:/usr/sbin  # where Debian puts mosquitto
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
started=()
trap '[ ${#started[@]} -eq 0 ] || kill "${started[@]}" 2>/dev/null' EXIT
if ! listening 1883; then
  mosquitto -c build/mosquitto.conf >target/mosquitto.log 2>&1 & started+=($!)
fi
if ! listening 8089; then
  java -cp "target/classes:$(cat target/start.classpath)" insurerbackend.Backend >target/backend.log 2>&1 & started+=($!)
fi
for _ in $(seq 100); do listening 1883 && listening 8089 && break; sleep 0.1; done
java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.lang.ref=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dcalls="$calls" -Dquiet.ms="${QUIET_MS:-3000}" \
  -cp "target/test-classes:target/classes:$(cat target/start.classpath)" de.velrera.meinesi.AppRunner
