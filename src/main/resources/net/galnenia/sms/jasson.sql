-- Tables of the Jasson database platforms.
-- JassonDbClient: database mas, one api_mt_/api_rpt_/api_mo_ table each for an api code (here 0001).
CREATE DATABASE IF NOT EXISTS mas DEFAULT CHARACTER SET utf8mb4;
CREATE TABLE IF NOT EXISTS mas.api_mt_0001 (
    auto_sn INT AUTO_INCREMENT PRIMARY KEY,
    SM_ID INT NOT NULL,
    SRC_ID INT NOT NULL,
    MOBILES TEXT NOT NULL,
    CONTENT TEXT NOT NULL,
    SEND_TIME DATETIME NOT NULL
);
CREATE TABLE IF NOT EXISTS mas.api_rpt_0001 (
    auto_sn INT AUTO_INCREMENT PRIMARY KEY,
    sm_id INT NOT NULL,
    mobile VARCHAR(21) NOT NULL,
    rpt_code INT NOT NULL,
    rpt_desc VARCHAR(255),
    rpt_time DATETIME
);
CREATE TABLE IF NOT EXISTS mas.api_mo_0001 (
    auto_sn INT AUTO_INCREMENT PRIMARY KEY,
    sm_id INT NOT NULL,
    mobile VARCHAR(21) NOT NULL,
    content TEXT NOT NULL,
    mo_time DATETIME NOT NULL
);

-- JassonDbSingleClient: database dbadapter.
CREATE DATABASE IF NOT EXISTS dbadapter DEFAULT CHARACTER SET utf8mb4;
CREATE TABLE IF NOT EXISTS dbadapter.sms_outbox (
    sismsid VARCHAR(64) PRIMARY KEY,
    extcode VARCHAR(21),
    destaddr TEXT NOT NULL,
    messagecontent TEXT NOT NULL,
    reqdeliveryreport INT,
    msgfmt INT,
    sendmethod INT,
    requesttime DATETIME,
    applicationid VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS dbadapter.sms_sent (
    smsid VARCHAR(64) PRIMARY KEY,
    gwsmsid VARCHAR(64),
    sismsid VARCHAR(64),
    destaddr VARCHAR(21),
    smsstatus VARCHAR(32),
    statustime DATETIME,
    senttime DATETIME,
    applicationid VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS dbadapter.sms_inbox (
    massmsid VARCHAR(64) PRIMARY KEY,
    extcode VARCHAR(21),
    sourceaddr VARCHAR(21) NOT NULL,
    receivetime DATETIME NOT NULL,
    messagecontent TEXT NOT NULL,
    msgfmt INT NOT NULL
);
