-- Customer database schema (MariaDB, InnoDB, utf8mb4).
-- Run once by DBManagerMaster.importMySQLScript inside the new, empty customer schema,
-- through iBATIS ScriptRunner: one statement per ';' at the end of a line, '--' line comments only.
-- Creates every table of a customer database and the reference rows the code refers to by id.
-- The customer row, the administrator user and the default plant are inserted by the code afterwards.
-- Links between tables are plain INT columns; the code deletes child rows itself.
-- Times are DATETIME(3), read and written as java.sql.Timestamp.

-- ---------------------------------------------------------------- customer, users, rights

CREATE TABLE customer (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyname VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user (
  id INT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(255),
  ldapstring VARCHAR(255),
  timezone VARCHAR(255),
  language VARCHAR(255),
  customer INT,
  searches TEXT,
  password VARCHAR(255),
  name VARCHAR(255),
  surname1 VARCHAR(255),
  surname2 VARCHAR(255),
  mail VARCHAR(255),
  mobile VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user2plant (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user INT,
  plant INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE license (
  id INT AUTO_INCREMENT PRIMARY KEY,
  licensetype INT,
  licenseserialno BIGINT,
  hardwarecode INT,
  licenseactivationcode BIGINT,
  user INT,
  active TINYINT(1) DEFAULT 1,
  createddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE um_action (
  id INT AUTO_INCREMENT PRIMARY KEY,
  code VARCHAR(255),
  name VARCHAR(255),
  description VARCHAR(255),
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE um_controller (
  id INT AUTO_INCREMENT PRIMARY KEY,
  code VARCHAR(255),
  name VARCHAR(255),
  description VARCHAR(255),
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE um_group (
  id INT AUTO_INCREMENT PRIMARY KEY,
  code VARCHAR(255),
  name VARCHAR(255),
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE um_permission (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_controller INT,
  id_action INT,
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE um_group_permission (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_group INT,
  id_permission INT,
  active TINYINT(1) DEFAULT 1
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE um_group_user (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_group INT,
  id_user INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- workspaces

CREATE TABLE userworkspace (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user INT,
  name VARCHAR(255),
  sortorder INT,
  layoutjson TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE userworkspacewidget (
  id INT AUTO_INCREMENT PRIMARY KEY,
  userworkspace INT,
  typewidget INT,
  widgetjson TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user2plantworkspace (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user INT,
  plant INT,
  userworkspace INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user2locationworkspace (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user INT,
  location INT,
  userworkspace INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user2assetreadableworkspace (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user INT,
  assetreadable INT,
  userworkspace INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user2pointofmeasureworkspace (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user INT,
  pointofmeasure INT,
  userworkspace INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user2pointofmeasuredynamicworkspace (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user INT,
  pointofmeasuredynamic INT,
  userworkspace INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user2pointofmeasuredynparamworkspace (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user INT,
  pointofmeasuredynparam INT,
  userworkspace INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user2pointofmeasurestaticworkspace (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user INT,
  pointofmeasurestatic INT,
  userworkspace INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- reference data

CREATE TABLE country (
  countrycode VARCHAR(10) PRIMARY KEY,
  countryname VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE currency (
  iso VARCHAR(10) PRIMARY KEY,
  name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE language (
  language VARCHAR(20) PRIMARY KEY,
  name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE timezone (
  id VARCHAR(64) PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE magnitude (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- value in this unit = value in the magnitude's base unit * conversionfactor + conversionoffset;
-- decibels = log(value, conversionlogbase) * conversionlogscale + conversionreference
CREATE TABLE unit (
  id INT AUTO_INCREMENT PRIMARY KEY,
  magnitude INT,
  name VARCHAR(255),
  symbol VARCHAR(255),
  conversionfactor DOUBLE DEFAULT 1,
  conversionoffset DOUBLE DEFAULT 0,
  conversionreference DOUBLE DEFAULT 0,
  conversionlogbase DOUBLE DEFAULT 10,
  conversionlogscale DOUBLE DEFAULT 20
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE systemunit (
  id INT AUTO_INCREMENT PRIMARY KEY,
  magnitude INT,
  unit INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE technique (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE periodicitytype (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  technique INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE typedetection (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  symbol VARCHAR(255),
  conversionfactor FLOAT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE typefrequency (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE typewindowfreq (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE typecalcconstant (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  tagid VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE typeassetstate (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE bearingmanufacturer (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE bearingref (
  id INT AUTO_INCREMENT PRIMARY KEY,
  reference VARCHAR(255),
  bearingmanufacturer INT,
  bpfi FLOAT,
  bpfo FLOAT,
  bsf FLOAT,
  ftf FLOAT,
  rollingelements INT,
  pitchdiameter FLOAT,
  balldiameter FLOAT,
  unitdiameter INT,
  contanctangle FLOAT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- plants and locations

CREATE TABLE plant (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  address VARCHAR(255),
  country VARCHAR(255),
  tagid VARCHAR(255),
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE location (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(255),
  sortorder INT,
  parent INT,
  plant INT,
  tagid VARCHAR(255),
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- asset catalogue

-- ids below 13 are the predefined categories (AssetCategoryAbs.isDeleteable): new ones start at 13
CREATE TABLE assetcategory (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255)
) ENGINE=InnoDB AUTO_INCREMENT=13 DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetclass (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  assetcategory INT,
  assetclasscode VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetclassintattr (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetclass INT,
  name VARCHAR(255),
  mandatory TINYINT(1),
  sortorder INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetclassdoubleattr (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetclass INT,
  name VARCHAR(255),
  mandatory TINYINT(1),
  sortorder INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetclassbearingattr (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetclass INT,
  name VARCHAR(255),
  mandatory TINYINT(1),
  sortorder INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetclassfloatattr (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetclass INT,
  name VARCHAR(255),
  mandatory TINYINT(1),
  sortorder INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetclassbooleanattr (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetclass INT,
  name VARCHAR(255),
  mandatory TINYINT(1),
  sortorder INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetclasstextattr (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetclass INT,
  name VARCHAR(255),
  mandatory TINYINT(1),
  sortorder INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetclassopcattr (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetclass INT,
  name VARCHAR(255),
  mandatory TINYINT(1),
  sortorder INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetclassopcattrdet (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetclassopcattr INT,
  opctext VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetclassperiodicityattr (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetclass INT,
  periodicitytype INT,
  name VARCHAR(255),
  mandatory TINYINT(1),
  sortorder INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assettype (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetclass INT,
  name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetmanufacturer (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  address VARCHAR(255),
  country VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetmodel (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(255),
  marketdate DATETIME(3),
  assetmanufacturer INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetdatareadertype (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- sensors and sensor models

CREATE TABLE assetsensormodel (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(255),
  technique INT,
  hardid INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetsensor (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetdatareadertype INT,
  name VARCHAR(255),
  description VARCHAR(255),
  assetsensormodel INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetsensormodelstaticcapability (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(255),
  magnitude INT,
  unit INT,
  assetsensormodel INT,
  sortorder INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetsensormodeldynamiccapability (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetsensormodel INT,
  name VARCHAR(255),
  description VARCHAR(255),
  sortorder INT,
  wfmagnitude INT,
  wfunit INT,
  wftypedetection INT,
  spmagnitude INT,
  spunit INT,
  sptypedetection INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetsensormodeldynparam (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(255),
  magnitude INT,
  unit INT,
  typedetection INT,
  assetsensormodeldynamiccapability INT,
  sortorder INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetsensormodelstaticcalcconstant (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetsensormodelstaticcapability INT,
  name VARCHAR(255),
  typecalcconstant INT,
  value FLOAT,
  valuetext VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetsensormodeldynamiccalcconstant (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetsensormodeldynamiccapability INT,
  name VARCHAR(255),
  typecalcconstant INT,
  value FLOAT,
  valuetext VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- assets

-- one row per asset; assetitemtype is Constants.AssetItemType (1 data reader, 2 readable)
CREATE TABLE asset (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(255),
  purchasedate DATETIME(3),
  productiondate DATETIME(3),
  purchaseprice DOUBLE,
  serialnumber VARCHAR(255),
  purchasepricecurrency VARCHAR(255),
  parent INT,
  assettype INT,
  assetmodel INT,
  sortorder INT,
  assetitemtype INT,
  criticality INT,
  infometadata TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetreadable (
  id INT AUTO_INCREMENT PRIMARY KEY,
  asset INT,
  location INT,
  tagid VARCHAR(255),
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetdatareader (
  id INT AUTO_INCREMENT PRIMARY KEY,
  asset INT,
  assetdatareadertype INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetgroup (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  parentgroup INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE asset2assetgroup (
  id INT AUTO_INCREMENT PRIMARY KEY,
  asset INT,
  assetgroup INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetstate (
  id INT AUTO_INCREMENT PRIMARY KEY,
  asset INT,
  typeassetstate INT,
  sortorder INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetevent (
  id INT AUTO_INCREMENT PRIMARY KEY,
  asset INT,
  eventdatetime DATETIME(3),
  text TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- attribute values: name, sortorder and mandatory are copied from the class attribute
CREATE TABLE assetattrvalueint (
  id INT AUTO_INCREMENT PRIMARY KEY,
  asset INT,
  name VARCHAR(255),
  sortorder INT,
  mandatory TINYINT(1),
  assetclassintattr INT,
  value INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetattrvaluedouble (
  id INT AUTO_INCREMENT PRIMARY KEY,
  asset INT,
  name VARCHAR(255),
  sortorder INT,
  mandatory TINYINT(1),
  assetclassdoubleattr INT,
  value DOUBLE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetattrvaluebearing (
  id INT AUTO_INCREMENT PRIMARY KEY,
  asset INT,
  name VARCHAR(255),
  sortorder INT,
  mandatory TINYINT(1),
  assetclassbearingattr INT,
  bearingref INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetattrvaluefloat (
  id INT AUTO_INCREMENT PRIMARY KEY,
  asset INT,
  name VARCHAR(255),
  sortorder INT,
  mandatory TINYINT(1),
  assetclassfloatattr INT,
  value FLOAT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetattrvalueboolean (
  id INT AUTO_INCREMENT PRIMARY KEY,
  asset INT,
  name VARCHAR(255),
  sortorder INT,
  mandatory TINYINT(1),
  assetclassbooleanattr INT,
  value TINYINT(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetattrvaluetext (
  id INT AUTO_INCREMENT PRIMARY KEY,
  asset INT,
  name VARCHAR(255),
  sortorder INT,
  mandatory TINYINT(1),
  assetclasstextattr INT,
  value TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetattrvalueopc (
  id INT AUTO_INCREMENT PRIMARY KEY,
  asset INT,
  name VARCHAR(255),
  sortorder INT,
  mandatory TINYINT(1),
  assetclassopcattr INT,
  value INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE assetattrvalueperiodicity (
  id INT AUTO_INCREMENT PRIMARY KEY,
  asset INT,
  name VARCHAR(255),
  sortorder INT,
  mandatory TINYINT(1),
  assetclassperiodicityattr INT,
  value INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- points of measure

CREATE TABLE pointofmeasure (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(255),
  assetreadable INT,
  assetdatareadertype INT,
  sortorder INT,
  assetsensor INT,
  tagid VARCHAR(255),
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE pointofmeasurestatic (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(255),
  magnitude INT,
  unit INT,
  tagid VARCHAR(255),
  pointofmeasure INT,
  sortorder INT,
  technique INT,
  assetsensormodel INT,
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE pointofmeasuredynamic (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(255),
  pointofmeasure INT,
  sortorder INT,
  technique INT,
  assetsensormodel INT,
  tagid VARCHAR(255),
  wfmagnitude INT,
  wfunit INT,
  wftypedetection INT,
  spmagnitude INT,
  spunit INT,
  sptypedetection INT,
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE pointofmeasuredynparam (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(255),
  magnitude INT,
  unit INT,
  tagid VARCHAR(255),
  pointofmeasuredynamic INT,
  sortorder INT,
  typedetection INT,
  visible TINYINT(1) DEFAULT 1,
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE pointofmeasurestatcalcconstantlist (
  id INT AUTO_INCREMENT PRIMARY KEY,
  pointofmeasurestatic INT,
  name VARCHAR(255),
  typecalcconstant INT,
  value FLOAT,
  valuetext VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE pointofmeasuredyncalcconstantlist (
  id INT AUTO_INCREMENT PRIMARY KEY,
  pointofmeasuredynamic INT,
  name VARCHAR(255),
  typecalcconstant INT,
  value FLOAT,
  valuetext VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE pointofmeasuredynfreqset (
  id INT AUTO_INCREMENT PRIMARY KEY,
  typefrequency INT,
  bearingref INT,
  pointofmeasuredynamic INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE pointofmeasuredynfreqsetdet (
  id INT AUTO_INCREMENT PRIMARY KEY,
  pointofmeasuredynfreqset INT,
  name VARCHAR(255),
  frequency FLOAT,
  orders INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- alarm definitions and notices

CREATE TABLE alarmdynparamabsolute (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  usestart DATETIME(3),
  useend DATETIME(3),
  priority INT,
  warningval DOUBLE,
  alertval DOUBLE,
  dangerval DOUBLE,
  pointofmeasuredynparam INT,
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE alarmdynparamsafe (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  usestart DATETIME(3),
  useend DATETIME(3),
  priority INT,
  minval DOUBLE,
  maxval DOUBLE,
  pointofmeasuredynparam INT,
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- typealarmrelative is AlarmDefRelative.TypeAlarmRelative (1-4)
CREATE TABLE alarmdynparamrelative (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  usestart DATETIME(3),
  useend DATETIME(3),
  priority INT,
  manualvalue DOUBLE,
  incwarning DOUBLE,
  decwarning DOUBLE,
  incalert DOUBLE,
  decalert DOUBLE,
  incdanger DOUBLE,
  decdanger DOUBLE,
  typealarmrelative INT,
  pointofmeasuredynparam INT,
  readingpointofmeasuredynparam INT,
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE alarmstaticpointabsolute (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  usestart DATETIME(3),
  useend DATETIME(3),
  priority INT,
  warningval DOUBLE,
  alertval DOUBLE,
  dangerval DOUBLE,
  pointofmeasurestatic INT,
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE alarmstaticpointsafe (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  usestart DATETIME(3),
  useend DATETIME(3),
  priority INT,
  minval DOUBLE,
  maxval DOUBLE,
  pointofmeasurestatic INT,
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE alarmstaticpointrelative (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  usestart DATETIME(3),
  useend DATETIME(3),
  priority INT,
  manualvalue DOUBLE,
  incwarning DOUBLE,
  decwarning DOUBLE,
  incalert DOUBLE,
  decalert DOUBLE,
  incdanger DOUBLE,
  decdanger DOUBLE,
  typealarmrelative INT,
  pointofmeasurestatic INT,
  readingpointofmeasurestatic INT,
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- typealarmstate is AlarmNoticeAbs.TypeAlarmState (0, 10, 20, 30, 40, 50); 0 ids are stored as NULL
CREATE TABLE alarmnotice (
  id INT AUTO_INCREMENT PRIMARY KEY,
  pointofmeasuredynparam INT,
  pointofmeasurestatic INT,
  alarmdynparamabsolute INT,
  alarmdynparamrelative INT,
  alarmdynparamsafe INT,
  alarmstaticpointabsolute INT,
  alarmstaticpointrelative INT,
  alarmstaticpointsafe INT,
  alarmstarted DATETIME(3),
  alarmended DATETIME(3),
  acknowledged DATETIME(3),
  useracknowledged INT,
  readingpointofmeasuredynparamstarted INT,
  readingpointofmeasuredynparamended INT,
  readingpointofmeasurestaticstarted INT,
  readingpointofmeasurestaticended INT,
  message TEXT,
  val DOUBLE,
  typealarmstate INT,
  KEY (pointofmeasuredynparam),
  KEY (pointofmeasurestatic)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- surveys

CREATE TABLE inspectionroutesurvey (
  id INT AUTO_INCREMENT PRIMARY KEY,
  inspectionroute INT,
  planneddate DATETIME(3),
  surveystartdate DATETIME(3),
  surveyenddate DATETIME(3),
  name VARCHAR(255),
  tagid VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE inspectionroutesurveyassetreadable (
  id INT AUTO_INCREMENT PRIMARY KEY,
  inspectionroutesurvey INT,
  assetreadable INT,
  comments TEXT,
  sortorder INT,
  active TINYINT(1) DEFAULT 1,
  createdby INT,
  createddate DATETIME(3),
  updatedby INT,
  updateddate DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE inspectionroutesurvey2readingasset (
  id INT AUTO_INCREMENT PRIMARY KEY,
  inspectionroutesurvey INT,
  readingasset INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE inspectionrouteassetreadable (
  id INT AUTO_INCREMENT PRIMARY KEY,
  inspectionroute INT,
  assetreadable INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- readings
-- alarmstate is AlarmNoticeAbs.TypeAlarmState; asset in readingasset is the asset id

CREATE TABLE readingasset (
  id INT AUTO_INCREMENT PRIMARY KEY,
  asset INT,
  assetreadable INT,
  parentasset INT,
  parentreading INT,
  assetstate INT,
  readingdatetime DATETIME(3),
  deviceserial VARCHAR(255),
  infometadata TEXT,
  alarmstate INT,
  active TINYINT(1) DEFAULT 1,
  KEY (asset, readingdatetime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE readingpointofmeasure (
  id INT AUTO_INCREMENT PRIMARY KEY,
  pointofmeasure INT,
  assetreadable INT,
  assetdatareadertype INT,
  assetdatareader INT,
  readingasset INT,
  alarmstate INT,
  KEY (readingasset)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE readingpointofmeasuredynamic (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetreadable INT,
  pointofmeasure INT,
  pointofmeasuredynamic INT,
  alarmstate INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE readingpointofmeasure2rdynamic (
  id INT AUTO_INCREMENT PRIMARY KEY,
  readingpointofmeasure INT,
  readingpointofmeasuredynamic INT,
  KEY (readingpointofmeasure)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE readingpointofmeasurestatic (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetreadable INT,
  pointofmeasure INT,
  pointofmeasurestatic INT,
  sensorserialnumber VARCHAR(255),
  valuedouble DOUBLE,
  valuefloat FLOAT,
  valueint INT,
  valuetext TEXT,
  measuredatetime DATETIME(3),
  alarmstate INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE readingpointofmeasure2rstatic (
  id INT AUTO_INCREMENT PRIMARY KEY,
  readingpointofmeasure INT,
  readingpointofmeasurestatic INT,
  KEY (readingpointofmeasure)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE readingpointofmeasuredynparam (
  id INT AUTO_INCREMENT PRIMARY KEY,
  assetreadable INT,
  pointofmeasure INT,
  pointofmeasuredynamic INT,
  pointofmeasuredynparam INT,
  readingpointofmeasuredynamic INT,
  sensorserialnumber VARCHAR(255),
  valuedouble DOUBLE,
  valuefloat FLOAT,
  valueint INT,
  valuetext TEXT,
  measuredatetime DATETIME(3),
  alarmstate INT,
  active TINYINT(1) DEFAULT 1,
  KEY (readingpointofmeasuredynamic)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE readingwaveform (
  id INT AUTO_INCREMENT PRIMARY KEY,
  readingpointofmeasuredynamic INT,
  timelength FLOAT,
  samplingrate INT,
  bitspersample INT,
  info LONGBLOB,
  readingspectrum INT,
  infometadata TEXT,
  deviceoriginal TINYINT(1) DEFAULT 1,
  copydatetime DATETIME(3),
  copyuser INT,
  copysourcereading INT,
  comments TEXT,
  noofsamples INT,
  KEY (readingpointofmeasuredynamic)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- typewindowfreq is Constants.TypeWindowFreq (1 = Hanning)
CREATE TABLE readingspectrum (
  id INT AUTO_INCREMENT PRIMARY KEY,
  readingpointofmeasuredynamic INT,
  freqmin FLOAT,
  freqmax FLOAT,
  info LONGBLOB,
  readingwaveform INT,
  typewindowfreq INT,
  infometadata TEXT,
  deviceoriginal TINYINT(1) DEFAULT 1,
  copydatetime DATETIME(3),
  copyuser INT,
  copysourcereading INT,
  comments TEXT,
  KEY (readingpointofmeasuredynamic)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE readingbindata (
  id INT AUTO_INCREMENT PRIMARY KEY,
  readingpointofmeasuredynamic INT,
  info LONGBLOB,
  infometadata TEXT,
  KEY (readingpointofmeasuredynamic)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- marks a user set on a waveform and its spectrum; one row per waveform and user
CREATE TABLE readingwaveformmarks (
  id INT AUTO_INCREMENT PRIMARY KEY,
  readingwaveform INT,
  user INT,
  waveformmarks TEXT,
  spectrummarks TEXT,
  UNIQUE KEY (readingwaveform, user)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ================================================================ reference rows

INSERT INTO country (countrycode, countryname) VALUES
('BE', 'Belgium'), ('DE', 'Germany'), ('ES', 'Spain'), ('FR', 'France'), ('GB', 'United Kingdom'),
('IT', 'Italy'), ('MX', 'Mexico'), ('NL', 'Netherlands'), ('PT', 'Portugal'), ('US', 'United States');

INSERT INTO currency (iso, name) VALUES
('EUR', 'Euro'), ('USD', 'US dollar'), ('GBP', 'Pound sterling'), ('CHF', 'Swiss franc'), ('MXN', 'Mexican peso');

INSERT INTO language (language, name) VALUES
('en_US', 'English'), ('es_ES', 'Spanish'), ('fr_FR', 'French'), ('de_DE', 'German'), ('it_IT', 'Italian'),
('pt_PT', 'Portuguese');

INSERT INTO timezone (id) VALUES
('UTC'), ('Europe/Brussels'), ('Europe/Madrid'), ('Europe/Paris'), ('Europe/Berlin'), ('Europe/London'),
('Europe/Lisbon'), ('Europe/Rome'), ('America/New_York'), ('America/Chicago'), ('America/Los_Angeles'),
('America/Mexico_City');

-- magnitude 19 and unit 65 are Constants.DEFAULTMEASUREMENTCT
INSERT INTO magnitude (id, name) VALUES
(1, 'Acceleration'), (2, 'Velocity'), (3, 'Displacement'), (4, 'Temperature'), (5, 'Current'),
(6, 'Voltage'), (7, 'Frequency'), (8, 'Time'), (9, 'Pressure'), (10, 'Rotational speed'),
(11, 'Volume'), (12, 'Flow'), (13, 'Force'), (14, 'Mass'), (15, 'Power'),
(16, 'Percentage'), (17, 'Voltage x time'), (18, 'Voltage x time squared'), (19, 'Voltage measurement'), (20, 'Sound level'),
(21, 'Voltage squared'), (22, 'Count'), (23, 'Angle'), (24, 'Humidity'), (25, 'Resistance');

-- ids 1-75 are fixed: DBManagerMaster.insertCustomer rewrites the symbols (and some names) by id
INSERT INTO unit (id, magnitude, name, symbol, conversionfactor, conversionoffset) VALUES
(1, 1, 'Metre per second squared', 'm/s2', 1, 0),
(2, 1, 'Standard gravity', 'g', 0.101971621, 0),
(3, 1, 'Millimetre per second squared', 'mm/s2', 1000, 0),
(4, 1, 'Micrometre per second squared', 'um/s2', 1000000, 0),
(5, 1, 'Foot per second squared', 'ft/s2', 3.280839895, 0),
(6, 2, 'Metre per second', 'm/s', 1, 0),
(7, 5, 'Ampere', 'A', 1, 0),
(8, 5, 'Milliampere', 'mA', 1000, 0),
(9, 5, 'Microampere', 'uA', 1000000, 0),
(10, 2, 'Millimetre per second', 'mm/s', 1000, 0),
(11, 2, 'Inch per second', 'inch/s', 39.37007874, 0),
(12, 2, 'Foot per second', 'ft/s', 3.280839895, 0),
(13, 13, 'Newton', 'N', 1, 0),
(14, 13, 'Kilonewton', 'kN', 0.001, 0),
(15, 13, 'Pound-force', 'lbf', 0.224808943, 0),
(16, 14, 'Kilogram', 'kg', 1, 0),
(17, 6, 'Volt', 'V', 1, 0),
(18, 6, 'Millivolt', 'mV', 1000, 0),
(19, 6, 'Microvolt', 'uV', 1000000, 0),
(20, 3, 'Metre', 'm', 1, 0),
(21, 3, 'Millimetre', 'mm', 1000, 0),
(22, 3, 'Micrometre', 'um', 1000000, 0),
(23, 3, 'Mil', 'mil', 39370.07874, 0),
(24, 18, 'Volt second squared', 'V.s2', 1, 0),
(25, 18, 'Millivolt second squared', 'mV.s2', 1000, 0),
(26, 18, 'Microvolt second squared', 'uV.s2', 1000000, 0),
(27, 17, 'Volt second', 'V.s', 1, 0),
(28, 17, 'Millivolt second', 'mV.s', 1000, 0),
(29, 4, 'Degree Celsius', 'degC', 1, 0),
(30, 4, 'Degree Fahrenheit', 'degF', 1.8, 32),
(31, 4, 'Kelvin', 'K', 1, 273.15),
(32, 7, 'Hertz', 'Hz', 1, 0),
(33, 7, 'Kilohertz', 'kHz', 0.001, 0),
(34, 7, 'Cycles per minute', 'CPM', 60, 0),
(35, 10, 'Revolutions per minute', 'RPM', 1, 0),
(36, 10, 'Radian per second', 'rad/s', 0.104719755, 0),
(37, 2, 'Micrometre per second', 'um/s', 1000000, 0),
(38, 8, 'Second', 's', 1, 0),
(39, 8, 'Millisecond', 'ms', 1000, 0),
(40, 8, 'Minute', 'min', 0.016666667, 0),
(41, 8, 'Hour', 'h', 0.000277778, 0),
(42, 9, 'Pascal', 'Pa', 1, 0),
(43, 9, 'Kilopascal', 'kPa', 0.001, 0),
(44, 9, 'Bar', 'bar', 0.00001, 0),
(45, 9, 'Pound per square inch', 'psi', 0.000145038, 0),
(46, 16, 'Percent', '%', 1, 0),
(47, 16, 'Parts per million', 'ppm', 10000, 0),
(48, 15, 'Watt', 'W', 1, 0),
(49, 15, 'Kilowatt', 'kW', 0.001, 0),
(50, 15, 'Horsepower', 'hp', 0.001341022, 0),
(51, 14, 'Tonne', 't', 0.001, 0),
(52, 14, 'Pound', 'lb', 2.204622622, 0),
(53, 23, 'Degree', 'deg', 1, 0),
(54, 23, 'Radian', 'rad', 0.017453293, 0),
(55, 24, 'Relative humidity', '%RH', 1, 0),
(56, 12, 'Cubic metre per second', 'm3/s', 1, 0),
(57, 11, 'Cubic centimetre', 'cm3', 1, 0),
(58, 11, 'Cubic inch', 'in3', 0.061023744, 0),
(59, 11, 'Litre', 'l', 0.001, 0),
(60, 11, 'Millilitre', 'ml', 1, 0),
(61, 20, 'Decibel', 'dB', 1, 0),
(62, 20, 'A-weighted decibel', 'dBA', 1, 0),
(63, 12, 'Litre per minute', 'l/min', 60000, 0),
(64, 12, 'Cubic metre per hour', 'm3/h', 3600, 0),
(65, 19, 'Microvolt', 'uV', 1, 0),
(66, 19, 'Decibel microvolt', 'dBuV', 1, 0),
(67, 12, 'Cubic centimetre per minute', 'cm3/min', 60000000, 0),
(68, 22, 'Counts', 'counts', 1, 0),
(69, 25, 'Ohm', 'Ohm', 1, 0),
(70, 1, 'Inch per second squared', 'inch/s2', 39.37007874, 0),
(71, 25, 'Kiloohm', 'kOhm', 0.001, 0),
(72, 10, 'Revolutions per second', 'rps', 0.016666667, 0),
(73, 12, 'Gallon per minute', 'gal/min', 15850.3231, 0),
(74, 25, 'Megaohm', 'MOhm', 0.000001, 0),
(75, 21, 'Microvolt squared', 'uV2', 1, 0);

INSERT INTO systemunit (magnitude, unit) VALUES
(1, 1), (2, 6), (3, 20), (4, 29), (5, 7), (6, 17), (7, 32), (8, 38), (9, 42), (10, 35),
(11, 57), (12, 56), (13, 13), (14, 16), (15, 48), (16, 46), (17, 27), (18, 24), (19, 65), (20, 61),
(21, 75), (22, 68), (23, 53), (24, 55), (25, 69);

INSERT INTO technique (id, name) VALUES
(1, 'Vibration'), (2, 'Ultrasound'), (3, 'Temperature'), (4, 'Thermography'), (5, 'Oil analysis'),
(6, 'Process'), (7, 'Visual inspection');

INSERT INTO periodicitytype (id, name, technique) VALUES
(1, 'Weekly', 1), (2, 'Monthly', 1), (3, 'Quarterly', 1), (4, 'Yearly', 1);

-- typedetection 1 is Constants.DEFAULTMEASUREMENTCT.TYPEDETECTION
INSERT INTO typedetection (id, name, symbol, conversionfactor) VALUES
(1, 'RMS', 'RMS', 1), (2, 'Peak', 'PK', 1.414214), (3, 'Peak to peak', 'PK-PK', 2.828427);

INSERT INTO typefrequency (id, name) VALUES
(1, 'Bearing'), (2, 'Gear mesh'), (3, 'Belt'), (4, 'Blade pass'), (5, 'Running speed'), (6, 'Line frequency');

-- id 1 is Constants.TypeWindowFreq.HANNING
INSERT INTO typewindowfreq (id, name) VALUES
(1, 'Hanning'), (2, 'Hamming'), (3, 'Rectangle'), (4, 'Flat top'), (5, 'Triangle'), (6, 'Raised sine'),
(7, 'Blackman'), (8, 'Blackman-Harris');

-- ids 1-7 are Constants.TypeCalcConstants340
INSERT INTO typecalcconstant (id, name, tagid) VALUES
(1, 'Sample rate', 'SAMPLERATE'), (2, 'Sensitivity', 'SENSIVITY'), (3, 'Volume', 'VOLUME'),
(4, 'Record time', 'RECORDTIME'), (5, 'Mixer', 'MIXER'), (6, 'Filter', 'FILTER'), (7, 'Emissivity', 'EMISSIVITY');

INSERT INTO typeassetstate (id, name) VALUES
(1, 'Running'), (2, 'Stopped'), (3, 'Maintenance'), (4, 'Out of service');

INSERT INTO assetcategory (id, name) VALUES
(1, 'Rotating equipment'), (2, 'Static equipment'), (3, 'Electrical equipment'), (4, 'Instrumentation');

-- user rights: codes are the names of ActionCodeEnum, ControllerCodeEnum and GroupEnum
INSERT INTO um_action (id, code, name, description) VALUES
(1, 'ADD', 'Add', 'Add items'), (2, 'EDIT', 'Edit', 'Edit items'), (3, 'DELETE', 'Delete', 'Delete items'),
(4, 'READ', 'Read', 'Read items'), (5, 'REPORTING', 'Reporting', 'Run reports');

INSERT INTO um_controller (id, code, name, description) VALUES
(1, 'USER_MANAGEMENT', 'User management', 'Users and groups'),
(2, 'PLANT_DATABASE', 'Plant database', 'Plants and catalogues'),
(3, 'LOCATION', 'Location', 'Locations'),
(4, 'ASSET', 'Asset', 'Assets'),
(5, 'MEASUREMENT_POINT', 'Measurement point', 'Points of measure'),
(6, 'LOAD_DOWNLOAD_DATA', 'Load and download data', 'Reading upload and download'),
(7, 'SURVEY', 'Survey', 'Surveys'),
(8, 'ALARM', 'Alarm', 'Alarm definitions and notices'),
(9, 'PASSWORD', 'Password', 'Password change');

-- group id = GroupEnum priority
INSERT INTO um_group (id, code, name, active) VALUES
(1, 'ROOT', 'Root', 1), (2, 'ADMINISTRATOR', 'Administrator', 1), (3, 'MANAGER', 'Manager', 1),
(4, 'OPERATOR', 'Operator', 1), (5, 'USER', 'User', 1), (6, 'VIEW_ONLY', 'View only', 1);

-- one permission per controller and action: id = (controller - 1) * 5 + action
INSERT INTO um_permission (id_controller, id_action, active)
SELECT c.id, a.id, 1 FROM um_controller c CROSS JOIN um_action a ORDER BY c.id, a.id;

-- every permission granted to ROOT and ADMINISTRATOR
INSERT INTO um_group_permission (id_group, id_permission, active)
SELECT g.id, p.id, 1 FROM um_group g CROSS JOIN um_permission p WHERE g.code IN ('ROOT', 'ADMINISTRATOR') ORDER BY g.id, p.id;
