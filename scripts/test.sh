#!/usr/bin/env bash
# Builds and runs the tests inside a network namespace that has only loopback, with the system
# database up (scripts/db.sh). Maven runs offline there: fetch the dependencies first
# (scripts/test.sh does it when it is started outside the namespace).
set -eu
cd "$(dirname "$0")/.."
if [ "${BCA_IN_NS:-}" != 1 ]; then
	mvn -B -q dependency:resolve dependency:resolve-plugins >/dev/null
	mvn -B -q -DskipTests test-compile
	mvn -B -q test -Dtest=NoSuchTest -Dsurefire.failIfNoSpecifiedTests=false >/dev/null
	# surefire fetches its JUnit 4 provider only when it runs a test: get it now
	mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5 >/dev/null
	exec env BCA_IN_NS=1 unshare -n bash "$0" "$@"
fi
ip link set lo up
scripts/db.sh start
# the studio and console panes are tested in a real window
Xvfb :77 -screen 0 1280x1024x24 >/dev/null 2>&1 &
XVFB=$!
export DISPLAY=:77
rc=0
mvn -o -B test "$@" || rc=$?
kill $XVFB 2>/dev/null || true
scripts/db.sh stop
exit $rc
