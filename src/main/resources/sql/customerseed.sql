-- Seed of the database of customer 1 (java:/customer1), run by bin/start.sh after customerdb.sql
-- when it creates the database: the customer row as DBManagerMaster.insertCustomer writes it, and
-- the administrator of masterseed.sql with the same id and password, in group 2 (Administrator).
INSERT INTO customer(id, companyname) VALUES (1, 'Customer 1');

INSERT INTO user(id, username, timezone, language, customer, password, name, surname1)
VALUES (1, 'admincustomer1', 'Europe/Brussels', 'en_US', 1, 'yJ+ciTaVC+WxOmUHnFEPKA==', 'Admin', 'Customer 1');

INSERT INTO um_group_user(id_group, id_user) VALUES (2, 1);
