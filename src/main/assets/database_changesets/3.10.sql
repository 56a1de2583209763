CREATE SEQUENCE IF NOT EXISTS seq;
CREATE TABLE IF NOT EXISTS property (
    code VARCHAR(255) NOT NULL PRIMARY KEY,
    value VARCHAR
);
CREATE TABLE IF NOT EXISTS member (
    member_id BIGINT NOT NULL PRIMARY KEY,
    username VARCHAR(255),
    member_number_hash VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS mail (
    mail_id BIGINT NOT NULL PRIMARY KEY,
    member_id BIGINT NOT NULL REFERENCES member (member_id),
    fmtdtcreated VARCHAR(255),
    dtdtcreated BIGINT,
    mail_from VARCHAR,
    mail_to VARCHAR,
    subject VARCHAR,
    body VARCHAR,
    incimages BOOLEAN,
    usehtml BOOLEAN,
    read BOOLEAN,
    deleted BOOLEAN
);
