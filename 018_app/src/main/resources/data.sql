-- The rows a first user needs (kept when present). The admin logs in to the example app "demo"
-- as admin / admin: the app's PAM_ENCRYPTTYPE is 3, so LOGINWORD is the MD5 hex of the password.
INSERT IGNORE INTO SYSAPP (APPID, APPNAME) VALUES ('demo', 'Demo');
INSERT IGNORE INTO SYS_UNIT (UNITID, UNITNAME) VALUES ('U0', 'Head office');
INSERT IGNORE INTO SYS_UNITDEPART (DEPARTID, DEPNAME, UNITID) VALUES ('D0', 'Administration', 'U0');
INSERT IGNORE INTO SYS_UNITPOST (POSTID, POSTNAME, DEPARTID) VALUES ('P0', 'Administrator', 'D0');
INSERT IGNORE INTO SYS_ROLE (ROLEID, DISPORDER, ROLENAME, APPID, ISSYSROLE) VALUES ('admin', 0, 'Administrators', 'demo', 1);
INSERT IGNORE INTO SYS_ROLE2POST (ROLEID, POSTID) VALUES ('admin', 'P0');
INSERT IGNORE INTO SYS_USERS (USERID, WORKNO, LOGINWORD, USERNAME, USERSTATUS, UNITID, DEPARTID, POSTID, RECDATE)
  VALUES ('admin', 'admin', '21232f297a57a5a743894a0e4a801fc3', 'Administrator', 0, 'U0', 'D0', 'P0', NOW());
INSERT IGNORE INTO SYSRES (RESGUID, RESID, RESNAME, APPID, ISPOWERITEM) VALUES ('demo.customer', 'customer', '客户', 'demo', 1);
-- the administrators' powers on the example app's resources (SYS_ROLERESLIMIT, read as the user's range of
-- each resource by getUserRange): look, add, update and delete, '1' each, with no range limiting the rows
INSERT IGNORE INTO SYS_ROLERESLIMIT (LIMITID, ROLEID, RESID, APPID, PERMITLOOK, PERMITADD, PERMITUPD, PERMITDEL) VALUES
  ('admin.customer', 'admin', 'customer', 'demo', '1', '1', '1', '1'),
  ('admin.custorder', 'admin', 'custorder', 'demo', '1', '1', '1', '1');
INSERT IGNORE INTO customer (ID, NAME, PHONE, GRADE, RECDATE) VALUES ('C0001', 'First customer', '010-0000', 1, NOW());
-- the example map (the same cities as config/configmodel_map.xml): a province and its two cities
INSERT IGNORE INTO SYS_MAPCITY (CITYID, CITYNAME, CITYCODE, PCITYID, CENTERGEO, BORDERSETGEO) VALUES
  ('D100', 'Demo Province', '100000', NULL, '116.4 39.9', '(116.0 39.5,116.8 39.5,116.8 40.3,116.0 40.3,116.0 39.5)'),
  ('D110', 'North City', '110000', 'D100', '116.4 40.1', '(116.0 39.9,116.8 39.9,116.8 40.3,116.0 39.9)'),
  ('D120', 'South City', '120000', 'D100', '116.4 39.7', '(116.0 39.5,116.8 39.5,116.8 39.9,116.0 39.5)');
