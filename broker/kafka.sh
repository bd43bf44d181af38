#!/usr/bin/env bash
# Starts or stops a single-node KRaft Kafka broker on localhost: plaintext on 9092, and SSL on 9093
# with client certificates required. Its data, keys and stores stay in broker/data, which git
# ignores; the keys and stores are made by the JDK's keytool on the first start.
#   bash broker/kafka.sh start | stop
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
data=$here/data
ssl=$data/ssl
pass=changeit

keys() {
  mkdir -p "$ssl"
  [ -f "$ssl/client.truststore.jks" ] && return
  rm -f "$ssl"/*
  local k="keytool -noprompt -storetype JKS -storepass $pass -keypass $pass"
  $k -genkeypair -keystore "$ssl/broker.keystore.jks" -alias broker -keyalg RSA -validity 3650 \
    -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1
  $k -genkeypair -keystore "$ssl/client.keystore.jks" -alias client -keyalg RSA -validity 3650 \
    -dname CN=client
  $k -exportcert -keystore "$ssl/broker.keystore.jks" -alias broker -file "$ssl/broker.crt"
  $k -exportcert -keystore "$ssl/client.keystore.jks" -alias client -file "$ssl/client.crt"
  $k -importcert -keystore "$ssl/broker.truststore.jks" -alias client -file "$ssl/client.crt"
  $k -importcert -keystore "$ssl/client.truststore.jks" -alias broker -file "$ssl/broker.crt"
}

config() {
  cat > "$data/server.properties" <<PROPS
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@localhost:9094
listeners=PLAINTEXT://localhost:9092,SSL://localhost:9093,CONTROLLER://localhost:9094
advertised.listeners=PLAINTEXT://localhost:9092,SSL://localhost:9093
controller.listener.names=CONTROLLER
inter.broker.listener.name=PLAINTEXT
listener.security.protocol.map=PLAINTEXT:PLAINTEXT,SSL:SSL,CONTROLLER:PLAINTEXT
log.dirs=$data/logs
num.partitions=1
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
group.initial.rebalance.delay.ms=0
listener.name.ssl.ssl.client.auth=required
listener.name.ssl.ssl.keystore.location=$ssl/broker.keystore.jks
listener.name.ssl.ssl.keystore.password=$pass
listener.name.ssl.ssl.key.password=$pass
listener.name.ssl.ssl.truststore.location=$ssl/broker.truststore.jks
listener.name.ssl.ssl.truststore.password=$pass
PROPS
}

up() { (exec 3<>/dev/tcp/localhost/9092) 2>/dev/null; }

case "${1:-}" in
  start)
    if up; then echo "A broker already listens on localhost:9092"; exit 0; fi
    mkdir -p "$data"
    mvn -q -B -f "$here/pom.xml" dependency:build-classpath -Dmdep.outputFile="$data/classpath"
    cp="$(cat "$data/classpath")"
    keys > "$data/keys.log" 2>&1
    config
    if [ ! -f "$data/logs/meta.properties" ]; then
      java -cp "$cp" kafka.tools.StorageTool format -c "$data/server.properties" \
        -t "$(java -cp "$cp" kafka.tools.StorageTool random-uuid 2>/dev/null)" > "$data/format.log" 2>&1
    fi
    nohup java -cp "$cp" kafka.Kafka "$data/server.properties" > "$data/broker.log" 2>&1 &
    echo $! > "$data/pid"
    for _ in $(seq 120); do
      if up; then echo "Kafka broker started on localhost:9092 (SSL on 9093)"; exit 0; fi
      kill -0 "$(cat "$data/pid")" 2>/dev/null || break
      sleep 1
    done
    tail -20 "$data/broker.log"
    echo "The Kafka broker did not start"
    exit 1
    ;;
  stop)
    [ -f "$data/pid" ] || exit 0
    pid=$(cat "$data/pid")
    kill "$pid" 2>/dev/null || true
    while kill -0 "$pid" 2>/dev/null; do sleep 1; done
    rm -f "$data/pid"
    echo "Kafka broker stopped"
    ;;
  *)
    echo "usage: bash broker/kafka.sh start|stop"
    exit 2
    ;;
esac
