#!/usr/bin/env bash
# Installs (if missing) and starts a local MariaDB on 127.0.0.1, then creates the test database and user.
# Idempotent: safe to run again while the server is up. Settings match the surefire defaults in pom.xml.
set -euo pipefail

DB_NAME="${DB_NAME:-dbinit_test}"
# the service registry's tests have a database of their own
DB_NAME2="${DB_NAME2:-uddi_test}"
DB_USER="${DB_USER:-dbinit}"
DB_PASSWORD="${DB_PASSWORD:-dbinit}"
DB_PORT="${DB_PORT:-3306}"
DATA_DIR="${DATA_DIR:-/var/lib/mysql}"
RUN_DIR=/run/mysqld
SOCKET="$RUN_DIR/mysqld.sock"

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q
    apt-get install -y -q --no-install-recommends mariadb-server mariadb-client
fi

mkdir -p "$RUN_DIR"
chown mysql:mysql "$RUN_DIR"

client() { mariadb --protocol=socket -S "$SOCKET" -uroot "$@"; }

if ! client -e 'select 1' >/dev/null 2>&1; then
    if [ ! -d "$DATA_DIR/mysql" ]; then
        mariadb-install-db --user=mysql --datadir="$DATA_DIR" --auth-root-authentication-method=socket >/dev/null
    fi
    # no systemd here: run the server in the background, detached from this shell
    nohup setsid /usr/sbin/mariadbd --user=mysql --datadir="$DATA_DIR" --bind-address=127.0.0.1 \
        --port="$DB_PORT" --socket="$SOCKET" --pid-file="$RUN_DIR/mysqld.pid" \
        --log-error="$RUN_DIR/error.log" </dev/null >/dev/null 2>&1 &
    for i in $(seq 1 60); do
        client -e 'select 1' >/dev/null 2>&1 && break
        if [ "$i" = 60 ]; then
            echo "mariadb did not start" >&2
            cat "$RUN_DIR/error.log" >&2 || true
            exit 1
        fi
        sleep 1
    done
fi

client <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\`;
CREATE DATABASE IF NOT EXISTS \`$DB_NAME2\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB_NAME2\`.* TO '$DB_USER'@'127.0.0.1';
GRANT ALL PRIVILEGES ON \`$DB_NAME2\`.* TO '$DB_USER'@'localhost';
FLUSH PRIVILEGES;
SQL
echo "mariadb ready on 127.0.0.1:$DB_PORT, databases $DB_NAME and $DB_NAME2, user $DB_USER"
