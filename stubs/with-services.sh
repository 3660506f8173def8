#!/usr/bin/env bash
# Runs a command with the stand-ins of the app's outside services up on free local ports: the stub
# server (dating backend and GCM send endpoint, stubs/stub-server.js) and Azurite (blob storage).
# Their ports go to the command as BFT_STUB_PORT and BFT_AZURITE_PORT (the pom hands them to the
# tests as system properties); both are stopped when the command ends.
set -euo pipefail
cd "$(dirname "$0")/.."

[ -x node_modules/.bin/azurite-blob ] || npm install --no-audit --no-fund

free_port() {
  node -e 'const s = require("net").createServer().listen(0, "127.0.0.1", () => { console.log(s.address().port); s.close(); })'
}
wait_port() {
  for _ in $(seq 100); do
    (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null && return 0
    sleep 0.2
  done
  echo "nothing listens on port $1" >&2
  return 1
}

export BFT_STUB_PORT=$(free_port)
export BFT_AZURITE_PORT=$(free_port)
node stubs/stub-server.js "$BFT_STUB_PORT" &
stub_pid=$!
node_modules/.bin/azurite-blob --blobHost 127.0.0.1 --blobPort "$BFT_AZURITE_PORT" \
  --inMemoryPersistence --disableTelemetry --silent &
azurite_pid=$!
trap 'kill $stub_pid $azurite_pid 2>/dev/null || true' EXIT
wait_port "$BFT_STUB_PORT"
wait_port "$BFT_AZURITE_PORT"
node stubs/public-containers.js "$BFT_AZURITE_PORT"

"$@"
