#!/bin/bash
# Starts and stops the stand-in for the app's backend (stubs/server: PHP web services, Node API with
# socket.io, Google Maps web APIs) on ports 80, 443 and 3000 of this machine.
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
  if [ ! -f $DIR/maps.key ] || [ ! -f $DIR/maps.crt ] || [ ! -f $DIR/truststore.jks ]; then
    rm -f $DIR/maps.key $DIR/maps.crt $DIR/truststore.jks
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -keyout $DIR/maps.key -out $DIR/maps.crt \
      -subj "/CN=maps.googleapis.com" -addext "subjectAltName=DNS:maps.googleapis.com" 2>/dev/null &&
    keytool -importcert -noprompt -alias maps -file $DIR/maps.crt -keystore $DIR/truststore.jks \
      -storetype JKS -storepass changeit >/dev/null 2>&1 || { echo "no se pudo crear el certificado"; exit 1; }
  fi
  MAPS_KEY=$DIR/maps.key MAPS_CERT=$DIR/maps.crt nohup node stubs/server/server.js > $LOG 2>&1 &
  echo $! > $PID
  for i in $(seq 60); do
    if responde 80 && responde 443 && responde 3000; then echo "stand-in en marcha (PID $(cat $PID))"; exit 0; fi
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
