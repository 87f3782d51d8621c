#!/usr/bin/env bash
# Starts SystemCore on this machine: MariaDB with the master database and a seeded customer, the
# WAR, and WildFly 26.1.3.Final (fetched from Maven Central, unpacked in target/wildfly) with the
# MySQL driver, the data sources and the management user that the program needs. Things that
# already exist (databases, WildFly, module, driver, data sources, user) are kept, so it can be run
# again after bin/stop.sh. Server log: target/wildfly/standalone/log/server.log.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
props=src/main/resources/META-INF/SystemCore.properties
prop() { sed -n "s/^$1=//p" "$props"; }

db_host=127.0.0.1
db_port=$(prop databasePort)
db_pass=$(prop databasePassword)
mgmt_port=$(prop jbossServerPortConsole)
mgmt_pass=$(prop jbossServerPassConsole)
customer_db=customer1          # dburl of the customer in sql/masterseed.sql
wf_version=26.1.3.Final
cj_version=8.4.0
wf=$root/target/wildfly
cli() { "$wf/bin/jboss-cli.sh" "$@"; }
cli_connected() { cli --connect --controller="remote+http://127.0.0.1:$mgmt_port" --user=admin --password="$mgmt_pass" "$@"; }
running() { cli_connected --command=':read-attribute(name=server-state)' 2>/dev/null | grep -q '"result" => "running"'; }

# 1. MariaDB
bin/setup-mariadb.sh

# 2. Databases, created only when absent (a failed load drops the database it just created)
sql() { MYSQL_PWD=$db_pass mysql --protocol=TCP -h "$db_host" -P "$db_port" -uroot --default-character-set=utf8mb4 "$@"; }
create_db() {
  local db=$1; shift
  if [ -n "$(sql -N -e "SELECT 1 FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = '$db'")" ]; then
    echo "Database $db exists, kept."
    return
  fi
  echo "Creating database $db from $*"
  sql -e "CREATE DATABASE \`$db\` CHARACTER SET utf8mb4"
  if ! cat "$@" | sql "$db"; then
    sql -e "DROP DATABASE \`$db\`"
    echo "Loading $db failed." >&2
    exit 1
  fi
}
create_db assetdbmaster src/main/resources/sql/masterdb.sql src/main/resources/sql/masterseed.sql
create_db "$customer_db" src/main/resources/sql/customerdb.sql src/main/resources/sql/customerseed.sql

# 3. WAR (test sources are not compiled: `mvn -B verify` runs them)
mvn -B -q package -Dmaven.test.skip=true

# 4. WildFly and the Connector/J jar, from Maven Central
dl=$root/target/download
if [ ! -f "$wf/jboss-modules.jar" ]; then
  mvn -B -q dependency:copy -Dartifact=org.wildfly:wildfly-dist:$wf_version:zip -DoutputDirectory="$dl"
  rm -rf "$wf" "$wf.tmp"
  mkdir -p "$wf.tmp"
  (cd "$wf.tmp" && jar xf "$dl/wildfly-dist-$wf_version.zip")
  mv "$wf.tmp/wildfly-$wf_version" "$wf"
  rm -rf "$wf.tmp"
  chmod +x "$wf"/bin/*.sh
fi
if [ ! -f "$dl/mysql-connector-j-$cj_version.jar" ]; then
  mvn -B -q dependency:copy -Dartifact=com.mysql:mysql-connector-j:$cj_version:jar -DoutputDirectory="$dl"
fi
# Hazelcast must not phone home: added to the JAVA_OPTS of standalone.conf.
grep -q hazelcast.phone.home "$wf/bin/standalone.conf" ||
  echo 'JAVA_OPTS="$JAVA_OPTS -Dhazelcast.phone.home.enabled=false"' >> "$wf/bin/standalone.conf"

# 5. Management user (DBManagerMaster adds customer data sources as admin), module, driver,
#    data sources and the deployment. Applied to the embedded server when WildFly is stopped,
#    to the running server otherwise.
"$wf/bin/add-user.sh" -u admin -p "$mgmt_pass" -r ManagementRealm -s
if running; then
  if ! kill -0 "$(cat target/wildfly.pid 2>/dev/null || echo none)" 2>/dev/null; then
    echo "Port $mgmt_port is held by a WildFly that bin/start.sh did not start; stop it first." >&2
    exit 1
  fi
  echo "WildFly is already running: configuring it and redeploying the WAR."
  connect=(--connect "--controller=remote+http://127.0.0.1:$mgmt_port" --user=admin "--password=$mgmt_pass")
  embed= stop=
else
  connect=()
  embed='embed-server --server-config=standalone.xml --std-out=discard'
  stop='stop-embedded-server'
fi
[ -f "$wf/modules/com/mysql/main/module.xml" ] ||
  cli --command="module add --name=com.mysql --resources=$dl/mysql-connector-j-$cj_version.jar --dependencies=javax.api,javax.transaction.api"
datasource() { # name, database in the URL
  cat <<CLI
if (outcome != success) of /subsystem=datasources/data-source=$1:read-resource
  /subsystem=datasources/data-source=$1:add(jndi-name="java:/$1", driver-name=com.mysql, driver-class=com.mysql.jdbc.Driver, connection-url="jdbc:mysql://$db_host:$db_port/$2?autoReconnect=true", user-name=root, password="$db_pass", enabled=true)
end-if
CLI
}
cat > target/start.cli <<CLI
$embed
if (outcome != success) of /subsystem=datasources/jdbc-driver=com.mysql:read-resource
  /subsystem=datasources/jdbc-driver=com.mysql:add(driver-name=com.mysql, driver-module-name=com.mysql, driver-class-name=com.mysql.jdbc.Driver)
end-if
$(datasource assetdbmaster assetdbmaster)
$(datasource "$customer_db" "$customer_db")
$(datasource "mysql$db_host" "")
deploy $root/target/SystemCore.war --force
$stop
CLI
log=$wf/standalone/log/server.log
log_lines=0
[ -f "$log" ] && log_lines=$(wc -l < "$log")
cli "${connect[@]}" --file=target/start.cli

# 6. Start WildFly in the background and wait for the deployment and the program's first load
if [ -n "$embed" ]; then
  mkdir -p "$wf/standalone/log"
  echo "Starting WildFly (log: $log)"
  LAUNCH_JBOSS_IN_BACKGROUND=1 JBOSS_PIDFILE="$root/target/wildfly.pid" \
    setsid nohup "$wf/bin/standalone.sh" -c standalone.xml > "$wf/standalone/log/console.log" 2>&1 < /dev/null &
  for i in $(seq 1 120); do
    running && break
    if ! kill -0 $! 2>/dev/null; then echo "WildFly exited, see $log" >&2; exit 1; fi
    sleep 2
  done
  running || { echo "WildFly did not start in time, see $log" >&2; exit 1; }
fi
status=$(cli_connected --commands='/deployment=SystemCore.war:read-attribute(name=status),/subsystem=datasources/data-source=assetdbmaster:test-connection-in-pool,/subsystem=datasources/data-source='"$customer_db"':test-connection-in-pool,/subsystem=datasources/data-source=mysql'"$db_host"':test-connection-in-pool')
if [ "$(grep -c '"outcome" => "success"' <<<"$status")" -ne 4 ] || ! grep -q '"result" => "OK"' <<<"$status"; then
  echo "$status" >&2
  echo "Deployment or data source check failed, see $log" >&2
  exit 1
fi
for i in $(seq 1 150); do
  tail -n +$((log_lines + 1)) "$log" | grep "Initial data structure loaded" > /dev/null && break
  sleep 2
done
tail -n +$((log_lines + 1)) "$log" | grep "Initial data structure loaded" > /dev/null ||
  { echo "The program did not finish its first load in time, see $log" >&2; exit 1; }
echo "SystemCore is deployed and loaded: http://127.0.0.1:8080/SystemCore/ (Ping: http://127.0.0.1:8080/SystemCore/Ping)"
echo "Management: http://127.0.0.1:$mgmt_port (user admin). Log: $log. Stop: bin/stop.sh"
