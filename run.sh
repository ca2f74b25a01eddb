#!/usr/bin/env bash
# ./run.sh test   installs what a clean machine lacks, starts the stand-ins, runs the tests, stops them
# ./run.sh start  the same, but runs the app from Splash under Robolectric and prints each screen it reaches
set -u
cd "$(dirname "$0")"
need=""
for p in aapt unzip; do command -v "$p" >/dev/null || need="$need $p"; done
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
if [ -n "$need" ]; then
  apt-get update -qq && apt-get install -y -qq $need || exit 1
fi
bash stubs/servers.sh start || exit 1
case "${1:-test}" in
  start) mvn -B -q test -Dtest=Arranque > target/arranque.log 2>&1; rc=$?
         sed 's/\x1b\[[0-9;]*m//g' target/arranque.log | grep -E '^(Pantalla|  fragmento|  textos|Servicio|Sin pantalla)'
         [ $rc = 0 ] || tail -n 30 target/arranque.log ;;
  *)     mvn -B test; rc=$? ;;
esac
bash stubs/servers.sh stop
exit $rc
