#!/usr/bin/env bash
# The system database: MariaDB from Debian's packages, on 127.0.0.1:3306.
# Run inside the loopback-only network namespace (see README):
#   scripts/db.sh start   installs MariaDB if absent, initialises .db/, starts it,
#                         creates the database and the user that config/*-hibernate.properties name
#                         (aliases bca, bcalog and bca_auth share the one database bca), and loads
#                         the schema (db/schema.sql) and the seed data (db/seed.sql)
#   scripts/db.sh stop
# BCA_DB_DIR moves the data folder (default .db/).
set -eu
cd "$(dirname "$0")/.."
ROOT=$(pwd)
DB=${BCA_DB_DIR:-$ROOT/.db}
DATA=$DB/data
SOCK=$DB/mysqld.sock
CLIENT="mariadb --protocol=socket -S $SOCK -uroot"

install_db() {
	if ! command -v mariadbd >/dev/null 2>&1; then
		apt-get update -qq
		DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server mariadb-client >/dev/null
	fi
}

start_db() {
	install_db
	mkdir -p "$DB"
	if [ ! -d "$DATA/mysql" ]; then
		mariadb-install-db --user=root --datadir="$DATA" --auth-root-authentication-method=socket >/dev/null
	fi
	if ! $CLIENT -e 'select 1' >/dev/null 2>&1; then
		mariadbd --user=root --datadir="$DATA" --socket="$SOCK" --bind-address=127.0.0.1 --port=3306 \
			--pid-file="$DB/mysqld.pid" --log-error="$DB/mariadb.err" \
			--character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci \
			--lower-case-table-names=1 --skip-log-bin >/dev/null 2>&1 &
		for _ in $(seq 1 60); do
			$CLIENT -e 'select 1' >/dev/null 2>&1 && break
			sleep 1
		done
	fi
	$CLIENT <<'EOF'
CREATE DATABASE IF NOT EXISTS bca CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'bca'@'127.0.0.1' IDENTIFIED BY 'bca';
CREATE USER IF NOT EXISTS 'bca'@'localhost' IDENTIFIED BY 'bca';
GRANT ALL ON bca.* TO 'bca'@'127.0.0.1';
GRANT ALL ON bca.* TO 'bca'@'localhost';
EOF
	$CLIENT bca < "$ROOT/db/schema.sql"
	$CLIENT bca < "$ROOT/db/seed.sql"
	echo "MariaDB up on 127.0.0.1:3306 (data in .db/)"
}

case "${1:-start}" in
start) start_db ;;
stop)
	if [ -f "$DB/mysqld.pid" ]; then
		kill "$(cat "$DB/mysqld.pid")" 2>/dev/null || true
		for _ in $(seq 1 30); do [ -f "$DB/mysqld.pid" ] || break; sleep 1; done
	fi ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
