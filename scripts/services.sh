#!/usr/bin/env bash
# Installs (if missing), starts and waits for MariaDB, Redis and RabbitMQ from Debian's packages,
# and creates the databases and the user the service connects with. Safe to run again.
set -e
missing=""
command -v mariadbd >/dev/null || missing="$missing mariadb-server"
command -v redis-server >/dev/null || missing="$missing redis-server"
command -v rabbitmq-server >/dev/null || missing="$missing rabbitmq-server"
if [ -n "$missing" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing
fi

mysqladmin ping >/dev/null 2>&1 || service mariadb start
redis-cli ping >/dev/null 2>&1 || service redis-server start
rabbitmqctl -q status >/dev/null 2>&1 || service rabbitmq-server start

for i in $(seq 60); do
  mysqladmin ping >/dev/null 2>&1 && redis-cli ping >/dev/null 2>&1 && rabbitmqctl -q await_startup >/dev/null 2>&1 && break
  sleep 2
done

mysql <<SQL
CREATE DATABASE IF NOT EXISTS notification CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS notification_test CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'notification'@'localhost' IDENTIFIED BY 'notification';
CREATE USER IF NOT EXISTS 'notification'@'127.0.0.1' IDENTIFIED BY 'notification';
GRANT ALL ON notification.* TO 'notification'@'localhost', 'notification'@'127.0.0.1';
GRANT ALL ON notification_test.* TO 'notification'@'localhost', 'notification'@'127.0.0.1';
SQL
