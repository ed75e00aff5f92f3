#!/usr/bin/env bash
# The app's start: builds, then launches MainActivity under Robolectric and plays the web page's part.
# Plugin calls, one a line as "SERVICE ACTION JSON-ARGS", come from the file given as $1 or from standard input;
# every reply is printed. QUIET_MS (default 3000) is how long it waits for later replies after the last call.
set -euo pipefail
cd "$(dirname "$0")"
calls=${1:-}
[ -z "$calls" ] || calls=$(realpath "$calls")
mvn -q -DskipTests test-compile
mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath
exec java -Drobolectric.usePreinstrumentedJars=false -Dcalls="$calls" -Dquiet.ms="${QUIET_MS:-3000}" \
  -cp "target/test-classes:target/classes:$(cat target/start.classpath)" de.velrera.meinesi.AppRunner
