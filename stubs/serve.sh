#!/usr/bin/env bash
# Runs a command (the README's test or start command) against the local replacement of the music
# APIs: makes the key once (in .stub/, outside target/ so that `mvn clean` keeps it), writes the
# hosts file that the app's JVM resolves names from, starts stubs/ApiServer.java on 127.0.0.1:443,
# runs the command, and stops the server by the pid it started, also on failure.
set -u
here=$(cd "$(dirname "$0")" && pwd)
dir=$(dirname "$here")/.stub
mkdir -p "$dir"
if [ ! -f "$dir/stub.p12" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=dns:api-v2.soundcloud.com,dns:api.soundcloud.com,dns:api.jamendo.com,dns:localhost" \
    -storetype PKCS12 -keystore "$dir/stub.p12" -storepass stubpass -keypass stubpass >/dev/null 2>&1 || exit 1
fi
{ cat "$here/hosts"; echo "127.0.0.1 $(uname -n)"; } > "$dir/hosts"
java "$here/ApiServer.java" "$dir/stub.p12" stubpass "$here/tracks.tsv" &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
for _ in $(seq 150); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  kill -0 $pid 2>/dev/null || { echo "the api replacement did not start" >&2; exit 1; }
  sleep 0.2
done
"$@"
