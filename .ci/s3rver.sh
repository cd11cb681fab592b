#!/usr/bin/env bash
# Installs s3rver (npm registry) outside the repository and starts it in the background on
# 127.0.0.1, then waits until it answers. Credentials: access key S3RVER, secret S3RVER.
# usage: bash .ci/s3rver.sh [port] [data-dir]   (defaults: $S3_TEST_PORT or 4568, /tmp/s3rver-data)
set -euo pipefail
port=${1:-${S3_TEST_PORT:-4568}}
data=${2:-/tmp/s3rver-data}
home=${S3RVER_HOME:-/tmp/s3rver}
if curl -s -o /dev/null "http://127.0.0.1:$port/"; then echo "s3rver: 127.0.0.1:$port already answers"; exit 0; fi
if [ ! -x "$home/node_modules/.bin/s3rver" ]; then
	mkdir -p "$home"
	npm install --prefix "$home" --no-audit --no-fund s3rver@3.7.1 >/dev/null
fi
mkdir -p "$data"
nohup "$home/node_modules/.bin/s3rver" -d "$data" -a 127.0.0.1 -p "$port" -s >"$home/s3rver-$port.log" 2>&1 &
for _ in $(seq 1 60); do
	if curl -s -o /dev/null "http://127.0.0.1:$port/"; then echo "s3rver: 127.0.0.1:$port, data in $data"; exit 0; fi
	sleep 0.5
done
echo "s3rver did not answer on 127.0.0.1:$port" >&2
cat "$home/s3rver-$port.log" >&2
exit 1
