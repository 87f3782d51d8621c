#!/usr/bin/env bash
# Builds and runs all tests: the in-process ones (MariaDB), then, with the program started in
# WildFly by bin/start.sh, the HTTP ones (tag "server").
set -euo pipefail
cd "$(dirname "$0")/.."
bin/setup-mariadb.sh
mvn -B verify
bin/start.sh
trap bin/stop.sh EXIT
mvn -B test -Dgroups=server -DexcludedGroups=none
