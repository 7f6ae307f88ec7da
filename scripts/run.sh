#!/usr/bin/env bash
# Starts one program of the system from the project root (the working directory holds config/
# and policy.all):  scripts/run.sh <main class> [args]
# Run it inside the loopback-only namespace, after `mvn -o -q compile` (see README).
set -eu
cd "$(dirname "$0")/.."
[ -f target/classpath.txt ] || mvn -B -q -o dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Djava.security.manager=allow -Djava.security.policy=./policy.all \
	-cp "target/classes:$(cat target/classpath.txt)" "$@"
