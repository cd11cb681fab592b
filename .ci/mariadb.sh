#!/usr/bin/env bash
# Team repository database (replaces Oracle): MariaDB from Debian's packages with sql_mode=ORACLE,
# bound to 127.0.0.1, with the database, user and schema that
# 015_teamrepository/config/teamrepository.xml expects.
# Run as root. Safe to run again: a running server, the database, the user and the tables are kept.
#   MARIADB_PORT      (3306)
#   MARIADB_DATADIR   (/var/lib/mysql)
#   MARIADB_DATABASE  (PUBLIC: TableFieldInfoUtils.getTablesInDatabase looks in schema 'PUBLIC')
#   MARIADB_USER / MARIADB_PASSWORD (teamrepository / teamrepository)
#   MARIADB_RESET=1   drop and re-create the database before loading the schema
set -euo pipefail
cd "$(dirname "$0")/.."

PORT=${MARIADB_PORT:-3306}
DATADIR=${MARIADB_DATADIR:-/var/lib/mysql}
DB=${MARIADB_DATABASE:-PUBLIC}
DB_USER=${MARIADB_USER:-teamrepository}
DB_PASSWORD=${MARIADB_PASSWORD:-teamrepository}
SOCKET=/run/mysqld/mysqld.sock
LOG=${MARIADB_LOG:-/tmp/mariadb.log}
SCHEMA=015_teamrepository/src/main/resources/com/sysazo/config/teamrepository/schema.sql

if ! command -v mariadbd >/dev/null || ! command -v mariadb >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server mariadb-client
fi

sql() { mariadb --protocol=socket --socket="$SOCKET" -uroot "$@"; }

if ! mariadb-admin --protocol=socket --socket="$SOCKET" -uroot ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld "$DATADIR"
	touch "$LOG"
	chown mysql:mysql /run/mysqld "$DATADIR" "$LOG"
	if [ ! -d "$DATADIR/mysql" ]; then
		mariadb-install-db --user=mysql --datadir="$DATADIR" >>"$LOG" 2>&1
	fi
	# no systemd here: run the server in the background, detached from this shell
	setsid mariadbd-safe --skip-syslog --user=mysql --datadir="$DATADIR" --socket="$SOCKET" \
		--bind-address=127.0.0.1 --port="$PORT" --sql-mode=ORACLE \
		--log-error="$LOG" </dev/null >>"$LOG" 2>&1 &
	for i in $(seq 1 60); do
		if mariadb-admin --protocol=socket --socket="$SOCKET" -uroot ping >/dev/null 2>&1; then
			break
		fi
		sleep 1
	done
	mariadb-admin --protocol=socket --socket="$SOCKET" -uroot ping >/dev/null || {
		echo "MariaDB did not start, see $LOG" >&2
		exit 1
	}
fi

# also when the server was already running without it; new connections get ORACLE mode
sql -e "SET GLOBAL sql_mode='ORACLE'"

if [ "${MARIADB_RESET:-0}" = 1 ]; then
	sql -e "DROP DATABASE IF EXISTS \`$DB\`"
fi
sql -e "CREATE DATABASE IF NOT EXISTS \`$DB\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$DB_USER'@'127.0.0.1';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$DB_USER'@'localhost';"

# the schema file holds plain CREATE statements: load it only into a database without its tables
if [ "$(sql -N -e "SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA='$DB' AND TABLE_NAME='ConfigItemRecord'")" = 0 ]; then
	mariadb -h127.0.0.1 -P"$PORT" -u"$DB_USER" -p"$DB_PASSWORD" "$DB" <"$SCHEMA"
fi
echo "MariaDB (sql_mode=ORACLE) on 127.0.0.1:$PORT, database $DB, user $DB_USER"
