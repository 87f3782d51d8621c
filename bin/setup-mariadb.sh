#!/usr/bin/env bash
# Installs MariaDB from Debian if absent, starts it and lets root in over TCP with the
# databasePassword of META-INF/SystemCore.properties (the data sources log in as root).
set -euo pipefail
cd "$(dirname "$0")/.."
pass=$(sed -n 's/^databasePassword=//p' src/main/resources/META-INF/SystemCore.properties)
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server mariadb-client
fi
if ! mysqladmin ping >/dev/null 2>&1; then
  (service mariadb start || service mysql start) >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
  for i in $(seq 1 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<SQL
ALTER USER root@localhost IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('$pass');
CREATE USER IF NOT EXISTS root@'127.0.0.1' IDENTIFIED BY '$pass';
GRANT ALL ON *.* TO root@'127.0.0.1' WITH GRANT OPTION;
FLUSH PRIVILEGES;
SQL
