-- daily list, period summary: orgs, items, periods, records, settlement info; ids 1..5999
insert into bos_org (id, number, name) values (1, 'ORG1', '华东考勤组织'), (2, 'ORG2', '华南考勤组织');
insert into wtbd_attitem (id, number, name, itemtype) values (1, 'ITEM01', '出勤时长', '1'), (2, 'ITEM02', '加班时长', '1'),
    (3, 'ITEM03', '迟到次数', '1');
insert into wtbd_attperiod (id, number, name, begindate, enddate) values
    (21, '202611', '2026年11月', '2026-11-01', '2026-11-30'), (22, '202610', '2026年10月', '2026-10-01', '2026-10-31');
insert into wtdtd_attrecordbase (id, org, owndate, personid, "personid.number", "personid.name", attfilevid) values
    (1001, 1, '2026-11-02', 101, 'P001', '张三', 201), (1002, 1, '2026-11-02', 102, 'P002', '李四', 202),
    (1003, 1, '2026-11-03', 101, 'P001', '张三', 201), (1004, 1, '2026-11-03', 102, 'P002', '李四', 202),
    (1005, 1, '2026-11-04', 103, 'P003', '王五', 203), (1006, 1, '2026-10-31', 101, 'P001', '张三', 201),
    (1007, 2, '2026-11-02', 104, 'P004', '赵六', 204);
insert into wtdtd_attrecorddetail (id, attmain, org, owndate, attitemid, valuelong) values
    (1101, 1001, 1, '2026-11-02', 1, 8), (1102, 1001, 1, '2026-11-02', 2, 1.5), (1103, 1001, 1, '2026-11-02', 3, 1),
    (1104, 1002, 1, '2026-11-02', 1, 8), (1105, 1002, 1, '2026-11-02', 3, 2), (1106, 1003, 1, '2026-11-03', 1, 7.5),
    (1107, 1003, 1, '2026-11-03', 2, 2), (1108, 1003, 1, '2026-11-03', 2, 0.5), (1109, 1004, 1, '2026-11-03', 1, 8),
    (1110, 1005, 1, '2026-11-04', 2, 3), (1111, 1006, 1, '2026-10-31', 1, 8), (1112, 1006, 1, '2026-10-31', 2, 4),
    (1113, 1007, 2, '2026-11-02', 1, 8), (1114, 1007, 2, '2026-11-02', 2, 5);
create schema if not exists arch1;
create table if not exists arch1.wtdtd_attrecordbase as select * from wtdtd_attrecordbase with no data;
create table if not exists arch1.wtdtd_attrecorddetail as select * from wtdtd_attrecorddetail with no data;
insert into arch1.wtdtd_attrecordbase (id, org, owndate, personid, "personid.number", "personid.name", attfilevid) values
    (1201, 1, '2026-11-05', 101, 'P001', '张三', 201);
insert into arch1.wtdtd_attrecorddetail (id, attmain, org, owndate, attitemid, valuelong) values
    (1202, 1201, 1, '2026-11-05', 1, 6), (1203, 1201, 1, '2026-11-05', 2, 2);
insert into wtctd_atttotalbase (id, org, personid, "personid.number", "personid.name", attfilevid, perattperiodid,
    attperattperiodid, perperiodbegindate, perperiodenddate) values
    (2001, 1, 101, 'P001', '张三', 201, 21, 'PP101-11', '2026-11-01', '2026-11-30'),
    (2002, 1, 102, 'P002', '李四', 202, 21, 'PP102-11', '2026-11-01', '2026-11-30'),
    (2003, 1, 101, 'P001', '张三', 201, 22, 'PP101-10', '2026-10-01', '2026-10-31'),
    (2004, 1, 102, 'P002', '李四', 202, 22, 'PP102-10', '2026-10-01', '2026-10-31'),
    (2005, 2, 104, 'P004', '赵六', 204, 21, 'PP104-11', '2026-11-01', '2026-11-30');
insert into wtctd_atttotaldetail (id, attmain, org, attitemid, valuelong) values
    (2101, 2001, 1, 1, 160), (2102, 2001, 1, 2, 10), (2103, 2001, 1, 3, 1), (2104, 2002, 1, 1, 152), (2105, 2002, 1, 2, 4),
    (2106, 2003, 1, 1, 168), (2107, 2003, 1, 2, 6), (2108, 2004, 1, 1, 176), (2109, 2005, 2, 1, 100);
-- 3004 matches 2004 on person, file and period but not on person period: 2004 has no settlement info
insert into wtte_settleinfo (id, attperson, attfile, attperiod, perattperiod, lockstatus, lockdate, storagestatus,
    storagedate, frozendate) values
    (3001, 101, 201, 21, 'PP101-11', '1', '2026-12-01 10:00:00', '0', null, null),
    (3002, 102, 202, 21, 'PP102-11', '0', null, '1', '2026-12-02 09:30:00', '2026-12-03 08:00:00'),
    (3003, 101, 201, 22, 'PP101-10', '1', '2026-11-01 10:00:00', '1', '2026-11-02 11:00:00', null),
    (3004, 102, 202, 22, 'PP101-10', '1', '2026-11-05 10:00:00', '0', null, null);
-- quota summary: file 7213 is discarded; user 7999 has no grant
insert into bos_org (id, number, name, parent) values (7001, 'QT1', '定额组织一', 1), (7002, 'QT2', '定额组织二', 1);
insert into wtp_qttype (id, number, name) values (7101, 'NJ', '年假'), (7102, 'TX', '调休');
insert into wtp_attfilebase (id, number, name, boid, org, usablestatus, iscurrentversion) values
    (7211, 'F01', '张三', 7201, 7001, '1', true), (7212, 'F02', '李四', 7202, 7001, '1', true),
    (7213, 'F03', '王五', 7203, 7001, '-1', true);
insert into perm_grant values (1, 'wtte', 'wtte_qtsummary', '47150e89000000ac', 0),
    (1, 'wtte', 'wtp_qtlinedetail', '47150e89000000ac', 7001);
insert into wtp_qtlinedetail (id, org, attfileid, "attfileid.adminorg", attfilebo, "attfilebo.name", qttype, "qttype.name", genstartdate,
    genenddate, usestartdate, useenddate, ownvalue, usablevalue, usedvalue, useodvalue, pastvalue, invalidvalue, canbeodinvlidvalue, cdedvalue, settlementvalue, invalidodvalue,
    usedvalueid, pastvalueid, invalidvalueid, cdedvalueid, slementvalueid, invalidodvalueid) values
    (7301, 7001, 7211, 7501, 7201, '张三', 7101, '年假', '2026-01-01', '2026-12-31', '2026-01-01', '2027-03-31',
        10, 3, 5, 0, 1, 0.5, 0.5, 0, 0, 0, 7401, 7402, 7403, 0, 0, 0),
    (7302, 7001, 7211, 7501, 7201, '张三', 7101, '年假', '2025-01-01', '2025-12-31', '2025-01-01', '2026-03-31',
        5, 0, 3, 0, 2, 0, 0, 0, 0, 0, 7404, 7405, 0, 0, 0, 0),
    (7303, 7001, 7211, 7501, 7201, '张三', 7102, '调休', '2026-01-01', '2026-12-31', '2026-01-01', '2026-12-31',
        8, 1, 2, 1, 0, 0, 0.5, 3, 1, 0.5, 7406, 0, 0, 7407, 7408, 7409);
insert into wtp_qtlinedetail (id, org, attfileid, attfilebo, "attfilebo.name", qttype, "qttype.name", busstatus,
    genstartdate, genenddate, usestartdate, useenddate, ownvalue, usablevalue, usedvalue, invalidodvalue, usedvalueid) values
    (7304, 7001, 7212, 7202, '李四', 7101, '年假', '0', '2026-01-01', '2026-12-31', '2026-01-01', '2026-12-31', 10, 10, 0, 0, 0),
    (7305, 7001, 7212, 7202, '李四', 7102, '调休', '0', '2026-01-01', '2026-12-31', '2026-01-01', '2026-12-31', 4, 0, 2, 2, 7410),
    (7306, 7001, 7213, 7203, '王五', 7101, '年假', '0', '2026-01-01', '2026-12-31', '2026-01-01', '2026-12-31', 3, 2, 1, 0, 7411),
    (7307, 7001, 7211, 7201, '张三', 7101, '年假', '0', '2024-01-01', '2024-12-31', '2024-01-01', '2024-12-31', 9, 0, 9, 0, 7412),
    (7308, 7001, 7211, 7201, '张三', 7101, '年假', '1', '2026-01-01', '2026-12-31', '2026-01-01', '2026-12-31', 7, 7, 0, 0, 0),
    (7309, 7002, 7212, 7202, '李四', 7101, '年假', '0', '2026-01-01', '2026-12-31', '2026-01-01', '2026-12-31', 6, 6, 0, 0, 0);
-- record report form: users 6101 (all orgs), 6102 (org 6001 only), an attendance file; ids 6000..6999
insert into bos_org (id, number, name, parent) values (6001, 'F1', '表单组织一', 1), (6002, 'F2', '表单组织二', 6001);
insert into perm_grant values (6101, 'wtte', 'wtdtd_attrecordbase', '47150e89000000ac', 0),
    (6101, 'wtte', 'wtctd_atttotalbase', '47150e89000000ac', 0),
    (6102, 'wtte', 'wtdtd_attrecordbase', '47150e89000000ac', 6001),
    (6102, 'wtte', 'wtctd_atttotalbase', '47150e89000000ac', 6001);
insert into wtp_attfilebase (id, number, name, boid, personid, org, usablestatus, iscurrentversion) values
    (6401, 'F6401', '周七', 6401, 6501, 6001, '1', true);
insert into wtdtd_attrecordbase (id, org, owndate, personid, "personid.number", "personid.name", attfilevid,
    "attfilevid.adminorg", "attfilevid.empgroup.number") values (6201, 6001, '2026-11-02', 6501, 'P601', '周七', 6401, 6301, 'EG6');
-- record item reports: org 3100, persons R001/R002 (items 1..3 shared); 3105 and 3303 lie outside November
insert into bos_org (id, number, name) values (3100, 'ORG5', '明细项目考勤组织');
insert into wtdtd_attrecordbase (id, org, owndate, personid, "personid.number", "personid.name", attfilevid) values
    (3101, 3100, '2026-11-03', 3202, 'R002', '孙二', 3212), (3102, 3100, '2026-11-03', 3201, 'R001', '钱一', 3211),
    (3103, 3100, '2026-11-02', 3201, 'R001', '钱一', 3211), (3104, 3100, '2026-11-02', 3202, 'R002', '孙二', 3212),
    (3105, 3100, '2026-12-01', 3201, 'R001', '钱一', 3211);
insert into wtdtd_attrecorddetail (id, attmain, org, owndate, attitemid, attitemnumber, "attitemid.name", valuelong,
    dataaccuracy) values
    (3111, 3101, 3100, '2026-11-03', 3, 'ITEM03', '迟到次数', 1, 0), (3112, 3101, 3100, '2026-11-03', 1, 'ITEM01', '出勤时长', 8, 2),
    (3113, 3102, 3100, '2026-11-03', 2, 'ITEM02', '加班时长', 2.5, 2), (3114, 3102, 3100, '2026-11-03', 1, 'ITEM01', '出勤时长', 8, 2),
    (3115, 3102, 3100, '2026-11-03', 3, 'ITEM03', '迟到次数', 0, 0), (3116, 3103, 3100, '2026-11-02', 1, 'ITEM01', '出勤时长', 7.5, 2),
    (3117, 3103, 3100, '2026-11-02', 2, 'ITEM02', '加班时长', 1, 2), (3118, 3104, 3100, '2026-11-02', 1, 'ITEM01', '出勤时长', 8, 2),
    (3119, 3105, 3100, '2026-12-01', 1, 'ITEM01', '出勤时长', 8, 2);
insert into wtctd_atttotalbase (id, org, personid, "personid.number", "personid.name", attfilevid, perattperiodid,
    perperiodbegindate, perperiodenddate) values
    (3301, 3100, 3202, 'R002', '孙二', 3212, 21, '2026-11-01', '2026-11-30'),
    (3302, 3100, 3201, 'R001', '钱一', 3211, 21, '2026-11-01', '2026-11-30'),
    (3303, 3100, 3201, 'R001', '钱一', 3211, 22, '2026-10-01', '2026-10-31');
insert into wtctd_atttotaldetail (id, attmain, org, attitemid, attitemnumber, "attitemid.name", valuelong, dataaccuracy) values
    (3311, 3301, 3100, 3, 'ITEM03', '迟到次数', 2, 0), (3312, 3301, 3100, 1, 'ITEM01', '出勤时长', 160.5, 1),
    (3313, 3302, 3100, 2, 'ITEM02', '加班时长', 10.125, 2), (3314, 3302, 3100, 1, 'ITEM01', '出勤时长', 168, 0),
    (3315, 3302, 3100, 3, 'ITEM03', '迟到次数', 1, 0), (3316, 3303, 3100, 1, 'ITEM01', '出勤时长', 150, 0);
