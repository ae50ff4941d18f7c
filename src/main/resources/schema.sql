CREATE TABLE IF NOT EXISTS message_info (
    id          BIGINT AUTO_INCREMENT PRIMARY KEY,
    title       VARCHAR(255),
    content     TEXT,
    scope       VARCHAR(16),
    sender_id   BIGINT,
    create_time DATETIME
);

CREATE TABLE IF NOT EXISTS message_tag (
    id     BIGINT AUTO_INCREMENT PRIMARY KEY,
    msg_id BIGINT      NOT NULL,
    tag    VARCHAR(64) NOT NULL,
    KEY idx_msg_id (msg_id)
);

CREATE TABLE IF NOT EXISTS receiver_relation (
    id          BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_id      BIGINT  NOT NULL,
    tenant_id   BIGINT  NOT NULL,
    receiver_id BIGINT  NOT NULL,
    msg_id      BIGINT  NOT NULL,
    status      TINYINT NOT NULL DEFAULT 0,
    read_time   DATETIME,
    create_time DATETIME,
    KEY idx_receiver (receiver_id, tenant_id, app_id, msg_id)
);

CREATE TABLE IF NOT EXISTS tenant_config (
    id            BIGINT AUTO_INCREMENT PRIMARY KEY,
    tenant_id     BIGINT NOT NULL UNIQUE,
    message_count INT    NOT NULL
);

CREATE TABLE IF NOT EXISTS global_msg_config (
    id      BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT      NOT NULL,
    type    VARCHAR(16) NOT NULL
);
