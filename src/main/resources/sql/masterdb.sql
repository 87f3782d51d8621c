-- Master database (data source java:/assetdbmaster): cluster members, customers and their users,
-- as DBManagerMaster reads and writes them.
CREATE TABLE sysclustermember (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  address VARCHAR(255),
  enabled TINYINT(1) NOT NULL DEFAULT 1
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE customer (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyname VARCHAR(255),
  address VARCHAR(255),
  country VARCHAR(255),
  currency VARCHAR(255),
  dburl VARCHAR(255),
  enabled TINYINT(1) NOT NULL DEFAULT 1,
  reloadperiodmin INT,
  maxloadedfullreadingsbyasset INT,
  maxloadedreadingsbyasset INT,
  minsallowedinmemoryexceedingconf INT,
  dbmaxconnections INT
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

CREATE TABLE um_group_user (
  id_group INT,
  id_user INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
