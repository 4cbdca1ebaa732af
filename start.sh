#!/usr/bin/env bash
# Starts the stand-in server, then the MIDlet in MicroEmulator's window, as a phone starts it: the class
# Mp3Player with the JAD's attributes. The device's files live in device/.microemulator/filesystem/<root>/,
# the stand-in server's in device/server/ (see README). STANDIN_PORT sets the server's port.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f target/MediaPlayer.jar ]; then
  mvn -q -f stubs/pom.xml install && mvn -q -DskipTests package
fi
port=${STANDIN_PORT:-8765}
mkdir -p device/.microemulator/filesystem/c device/server/skins device/server/media
java -cp stubs/target/classes stubs.StandInServer "$port" device/server &
server=$!
trap 'kill $server' EXIT
java -Duser.home="$PWD/device" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
  -cp "emulator:target/classes:$(cat target/emulator.classpath)" \
  org.microemu.app.Main --device org/microemu/device/default/fulldisplay.xml --appclassloader system --impl org.microemu.cldc.file.FileSystem \
  fi.roosterdesigns.j2me.mp3player.Mp3Player --propertiesjad target/MediaPlayer.jad
