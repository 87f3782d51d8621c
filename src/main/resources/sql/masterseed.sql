-- Seed of the master database (java:/assetdbmaster), run by bin/start.sh after masterdb.sql when it
-- creates the database: this machine as the only cluster member, one enabled customer whose own
-- database is customer1 (java:/customer1, seeded by customerseed.sql) and its administrator, named
-- as DataManagerMaster.createCustomer names it ("admin" + company name). The password column holds
-- Crypt.encrypt("admin1234") under the cryptKey of META-INF/SystemCore.properties; it no longer
-- matches if cryptKey changes. The settings stored as NULL fall back to the properties.
INSERT INTO sysclustermember(id, name, address, enabled) VALUES (1, 'localhost', '127.0.0.1', 1);

INSERT INTO customer(id, companyname, address, country, currency, dburl, enabled, reloadperiodmin,
  maxloadedfullreadingsbyasset, maxloadedreadingsbyasset, minsallowedinmemoryexceedingconf, dbmaxconnections)
VALUES (1, 'Customer 1', '', 'ES', 'EUR', 'customer1', 1, NULL, NULL, NULL, NULL, NULL);

INSERT INTO user(id, username, timezone, language, customer, password, name, surname1)
VALUES (1, 'admincustomer1', 'Europe/Brussels', 'en_US', 1, 'yJ+ciTaVC+WxOmUHnFEPKA==', 'Admin', 'Customer 1');
