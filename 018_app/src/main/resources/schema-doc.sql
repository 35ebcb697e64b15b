-- Attachment and document tables (005_doc repositories). Safe to run at every start.
CREATE TABLE IF NOT EXISTS SYS_FILEINFO (
  DOCID varchar(100) NOT NULL PRIMARY KEY,
  DOCNAME varchar(255),
  EXTNAME varchar(50),
  DOCSIZE int,
  CATLOG varchar(20),
  THUMBNAIL longblob,
  DOCTYPE varchar(50),
  RECDATE datetime,
  RECUSERID varchar(100),
  APPID varchar(100),
  PHYADDRESS varchar(500),
  FULLPATH varchar(500),
  FILESTATUS int DEFAULT 0
);
CREATE TABLE IF NOT EXISTS SYS_RESDOC (
  RECID varchar(100) NOT NULL PRIMARY KEY,
  RESID varchar(100),
  RESINSID varchar(100),
  DOCID varchar(100),
  DOCNAME varchar(255),
  DOCTYPE varchar(50),
  EXTNAME varchar(50),
  DOCSIZE bigint,
  RECDATE datetime,
  RECUSERID varchar(100),
  APPID varchar(100),
  DOCORDER varchar(20)
);
CREATE TABLE IF NOT EXISTS SYS_IMAGEREMARKS (
  REMARKID varchar(100) NOT NULL PRIMARY KEY,
  IMAGEID varchar(100),
  FONTSTYLE text,
  APPID varchar(100),
  REMARKTEXT text,
  REMARKLOC varchar(500),
  AREATYPE int,
  REMARKTYPE int,
  BORDERCOLOR varchar(50),
  BORDERWIDTH int,
  BOXBKCOLOR varchar(50),
  AREAPOINTS text
);
CREATE TABLE IF NOT EXISTS SYS_ATTACH (
  POINTID varchar(100) NOT NULL PRIMARY KEY,
  FILENAME varchar(255),
  FILESIZE int,
  FILEBODY longblob,
  THUMBNAIL longblob,
  EXTTYPE varchar(50),
  CHUNKS int DEFAULT 1
);
CREATE TABLE IF NOT EXISTS SYS_ATTACHCHUNK (
  CHUNKID varchar(100) NOT NULL PRIMARY KEY,
  POINTID varchar(100),
  FILEBODY longblob,
  CHUNKORDER int
);
CREATE TABLE IF NOT EXISTS SYS_DOCITEM (
  DOCITEMID varchar(100) NOT NULL PRIMARY KEY,
  ITEMCODE varchar(100),
  SEQORDER int,
  ITEMTYPE varchar(50),
  LINKDOCITEMID varchar(100),
  ITEMTITLE varchar(500),
  ITEMCONTENT longtext,
  ITEMHTML longtext,
  ITEMFORMAT longtext,
  PDOCITEMID varchar(100),
  CAT1ITEMID varchar(100),
  CAT2ITEMID varchar(100),
  CAT3ITEMID varchar(100),
  DOCRESID varchar(100),
  DOCID varchar(100),
  RECDATE datetime,
  REMARK varchar(500)
);
CREATE TABLE IF NOT EXISTS SYS_ALTERREDITEM (
  RECID varchar(100) NOT NULL PRIMARY KEY,
  ITEMCODE varchar(100),
  SRCITEMID varchar(100),
  DSTITEMID varchar(100),
  ALTERTYPE int,
  ALTERREASON varchar(500),
  DOCRESID varchar(100),
  SRCDOCID varchar(100),
  DSTDOCID varchar(100),
  RECDATE datetime,
  REMARK varchar(500)
);
