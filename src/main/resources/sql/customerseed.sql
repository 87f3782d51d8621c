-- Seed of the database of customer 1 (java:/customer1), run by bin/start.sh after customerdb.sql
-- when it creates the database: the customer row as DBManagerMaster.insertCustomer writes it, and
-- the administrator of masterseed.sql with the same id and password, in group 2 (Administrator),
-- with his user licence (User.toJson needs one),
-- and a plant with a location holding one readable asset, its point of measure with a static
-- point (safe band 0..10) and a dynamic point with one parameter, and one reading of the static
-- point; and a workspace of the administrator, linked to the plant, with one trend widget.
INSERT INTO customer(id, companyname) VALUES (1, 'Customer 1');

INSERT INTO user(id, username, timezone, language, customer, password, name, surname1)
VALUES (1, 'admincustomer1', 'Europe/Brussels', 'en_US', 1, 'yJ+ciTaVC+WxOmUHnFEPKA==', 'Admin', 'Customer 1');

INSERT INTO um_group_user(id_group, id_user) VALUES (2, 1);
INSERT INTO license(id, licensetype, licenseserialno, hardwarecode, licenseactivationcode, user, active, createddate) VALUES (1, 27, 1, 0, 0, 1, 1, '2024-01-01 00:00:00');

INSERT INTO plant(id, name, address, country, tagid, active) VALUES (1, 'North Plant', 'Road 1', 'ES', 'plant-1', 1);
INSERT INTO location(id, name, description, sortorder, parent, plant, tagid, active) VALUES (1, 'Pump House', 'pumps', 1, 0, 1, 'loc-1', 1);
INSERT INTO asset(id, name, description, parent, assettype, assetmodel, sortorder, assetitemtype, criticality, infometadata) VALUES (1, 'Pump 1', 'main pump', 0, 0, 0, 1, 2, 1, '');
INSERT INTO assetreadable(id, asset, location, tagid, active) VALUES (1, 1, 1, 'asset-1', 1);
INSERT INTO pointofmeasure(id, name, description, assetreadable, assetdatareadertype, sortorder, assetsensor, tagid, active) VALUES (1, 'Bearing DE', 'drive end', 1, 0, 1, 0, 'pom-1', 1);
INSERT INTO pointofmeasurestatic(id, name, description, magnitude, unit, tagid, pointofmeasure, sortorder, technique, assetsensormodel, active) VALUES (1, 'Temperature', '', 1, 1, 'st-1', 1, 1, 1, 0, 1);
INSERT INTO pointofmeasuredynamic(id, name, description, pointofmeasure, sortorder, technique, assetsensormodel, tagid, wfmagnitude, wfunit, wftypedetection, spmagnitude, spunit, sptypedetection, active) VALUES (1, 'Ultrasound', '', 1, 2, 1, 0, 'dyn-1', 1, 1, 1, 1, 1, 1, 1);
INSERT INTO pointofmeasuredynparam(id, name, description, magnitude, unit, tagid, pointofmeasuredynamic, sortorder, typedetection, visible, active) VALUES (1, 'RMS', '', 1, 1, 'par-1', 1, 1, 1, 1, 1);
INSERT INTO alarmstaticpointsafe(id, name, usestart, priority, minval, maxval, pointofmeasurestatic, active) VALUES (1, 'Band', '2020-01-01 00:00:00', 1, 0, 10, 1, 1);
INSERT INTO readingasset(id, asset, assetreadable, readingdatetime, active) VALUES (1, 1, 1, '2024-05-01 10:00:00', 1);
INSERT INTO readingpointofmeasure(id, pointofmeasure, assetreadable, readingasset) VALUES (1, 1, 1, 1);
INSERT INTO readingpointofmeasurestatic(id, assetreadable, pointofmeasure, pointofmeasurestatic, valuedouble, measuredatetime) VALUES (1, 1, 1, 1, 4.5, '2024-05-01 10:00:00');
INSERT INTO readingpointofmeasure2rstatic(readingpointofmeasure, readingpointofmeasurestatic) VALUES (1, 1);
INSERT INTO userworkspace(id, user, name, sortorder, layoutjson) VALUES (1, 1, 'Plant view', 1, '{"cols":2}');
INSERT INTO userworkspacewidget(id, userworkspace, typewidget, widgetjson) VALUES (1, 1, 4, '{"title":"Pump trend"}');
INSERT INTO user2plantworkspace(id, user, plant, userworkspace) VALUES (1, 1, 1, 1);
