#!/bin/bash
# Starts and stops the stand-in for the app's backend (stubs/server: PHP web services, Node API with
# socket.io, Google Maps web APIs) over TLS on ports 443 and 3000 of this machine. Its certificate
# names every host in stubs/hosts and is the only one in the test JVM's trust store.
# Usage: stubs/servers.sh start|stop
cd "$(dirname "$0")/.." || exit 1
DIR=target/stubs
PID=$DIR/server.pid
LOG=$DIR/server.log

corriendo() { [ -f $PID ] && kill -0 "$(cat $PID)" 2>/dev/null; }
responde() { (echo > /dev/tcp/127.0.0.1/$1) 2>/dev/null; }

case "$1" in
start)
  if corriendo; then echo "stand-in ya en marcha (PID $(cat $PID))"; exit 0; fi
  mkdir -p $DIR
  [ -d stubs/server/node_modules ] || (cd stubs/server && npm ci --no-audit --no-fund) || exit 1
  if [ ! -f $DIR/stubs.key ] || [ ! -f $DIR/stubs.crt ] || [ ! -f $DIR/truststore.jks ]; then
    rm -f $DIR/stubs.key $DIR/stubs.crt $DIR/truststore.jks
    SAN=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sDNS:%s", (n++ ? "," : ""), $i}' stubs/hosts)
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -keyout $DIR/stubs.key -out $DIR/stubs.crt \
      -subj "/CN=service.example" -addext "subjectAltName=$SAN" 2>/dev/null &&
    keytool -importcert -noprompt -alias stubs -file $DIR/stubs.crt -keystore $DIR/truststore.jks \
      -storetype JKS -storepass changeit >/dev/null 2>&1 || { echo "no se pudo crear el certificado"; exit 1; }
  fi
  STUBS_KEY=$DIR/stubs.key STUBS_CERT=$DIR/stubs.crt nohup node stubs/server/server.js > $LOG 2>&1 &
  echo $! > $PID
  for i in $(seq 60); do
    if responde 443 && responde 3000; then echo "stand-in en marcha (PID $(cat $PID))"; exit 0; fi
    corriendo || break
    sleep 0.5
  done
  echo "el stand-in no arrancó; final de $LOG:"; tail -n 20 $LOG
  kill "$(cat $PID)" 2>/dev/null; rm -f $PID
  exit 1
  ;;
stop)
  if corriendo; then
    P=$(cat $PID); kill $P
    for i in $(seq 50); do kill -0 $P 2>/dev/null || break; sleep 0.2; done
  fi
  rm -f $PID
  ;;
*)
  echo "uso: $0 start|stop"; exit 2
  ;;
esac
