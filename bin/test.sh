#!/usr/bin/env bash
# Builds and runs all tests: the in-process ones (MariaDB), then, with the program started in
# WildFly by bin/start.sh on freshly seeded databases, the HTTP ones (tag "server").
set -euo pipefail
cd "$(dirname "$0")/.."
bin/setup-mariadb.sh
mvn -B verify
# the HTTP tests read the seeds: start.sh makes the two databases afresh
mysql -uroot -e "DROP DATABASE IF EXISTS assetdbmaster; DROP DATABASE IF EXISTS customer1"
bin/start.sh
trap bin/stop.sh EXIT
mvn -B test -Dgroups=server -DexcludedGroups=none
