-- Entity schema of the attendance reports: one table per entity, named by its entity number.
-- A dotted field path is one column of that exact name, quoted.

-- master data
create table if not exists bos_org (id bigint primary key, number varchar(50), name varchar(100), parent bigint);
create table if not exists haos_adminorghr (id bigint primary key, number varchar(50), name varchar(100));
create table if not exists hbss_empgroup (id bigint primary key, number varchar(50), name varchar(100), bussinessfield varchar(10));
create table if not exists wtbd_attperiod (id bigint primary key, number varchar(50), name varchar(100), begindate date, enddate date);
create table if not exists wtbd_attitem (id bigint primary key, number varchar(50), name varchar(100), itemtype varchar(10));

-- daily attendance records
create table if not exists wtdtd_attrecordbase (
    id bigint primary key, org bigint, owndate date, personid bigint, "personid.number" varchar(50),
    "personid.name" varchar(100), attfilevid bigint, "attfilevid.adminorg" bigint,
    "attfilevid.affiliateadminorg" bigint, "attfilevid.empgroup" bigint, "attfilevid.empgroup.number" varchar(50), versionid bigint);
create table if not exists wtdtd_attrecorddetail (
    id bigint primary key, attmain bigint, org bigint, owndate date, attitemid bigint, attitemnumber varchar(50),
    "attitemid.name" varchar(100), valuelong decimal(23, 10), dataaccuracy int);

-- period attendance summaries
create table if not exists wtctd_atttotalbase (
    id bigint primary key, org bigint, personid bigint, "personid.number" varchar(50), "personid.name" varchar(100),
    attfilevid bigint, "attfilevid.adminorg" bigint, "attfilevid.affiliateadminorg" bigint,
    "attfilevid.empgroup" bigint, "attfilevid.empgroup.number" varchar(50), perattperiodid bigint, attperattperiodid varchar(50),
    perperiodbegindate date, perperiodenddate date, versionid bigint);
create table if not exists wtctd_atttotaldetail (
    id bigint primary key, attmain bigint, org bigint, attitemid bigint, attitemnumber varchar(50),
    "attitemid.name" varchar(100), valuelong decimal(23, 10), dataaccuracy int);

-- settlement info of a person attendance period
create table if not exists wtte_settleinfo (
    id bigint primary key, attperson bigint, attfile bigint, attperiod bigint, perattperiod varchar(50),
    lockstatus varchar(10), lockdate timestamp, storagestatus varchar(10), storagedate timestamp,
    frozendate timestamp);

-- quota types and quota line details (one line per file, quota type and period)
create table if not exists wtp_qttype (id bigint primary key, number varchar(50), name varchar(100));
create table if not exists wtp_qtlinedetail (
    id bigint primary key, org bigint, attfileid bigint, "attfileid.adminorg" bigint, "attfileid.affiliateadminorg" bigint,
    "attfileid.empgroup" bigint, "attfileid.empgroup.number" varchar(50), attfilebo bigint, "attfilebo.name" varchar(100),
    qttype bigint, "qttype.name" varchar(100), periodcircleid bigint, periodnum int,
    genstartdate date, genenddate date, usestartdate date, useenddate date,
    busstatus varchar(10) default '0', initstatus varchar(10) default '2',
    ownvalue decimal(18, 2) default 0 not null, usablevalue decimal(18, 2) default 0 not null,
    freezevalue decimal(18, 2) default 0 not null, usedvalue decimal(18, 2) default 0 not null,
    useodvalue decimal(18, 2) default 0 not null, pastvalue decimal(18, 2) default 0 not null,
    invalidvalue decimal(18, 2) default 0 not null, canbeodinvlidvalue decimal(18, 2) default 0 not null,
    cdedvalue decimal(18, 2) default 0 not null, settlementvalue decimal(18, 2) default 0 not null,
    invalidodvalue decimal(18, 2) default 0 not null,
    ownvalueid bigint default 0, usedvalueid bigint default 0, useodvalueid bigint default 0,
    pastvalueid bigint default 0, cdedvalueid bigint default 0, invalidodvalueid bigint default 0,
    invalidvalueid bigint default 0, slementvalueid bigint default 0, genvalueid bigint default 0,
    "genvalueid.attitemvid" bigint, "genvalueid.gentime" timestamp, "invalidvalueid.attitemvid" bigint,
    "invalidvalueid.gentime" timestamp, "slementvalueid.attitemvid" bigint, "slementvalueid.gentime" timestamp);

-- attendance files (one row per version; boid ties the versions of a file)
create table if not exists wtp_attfilebase (
    id bigint primary key, number varchar(50), name varchar(100), boid bigint, personid bigint, org bigint,
    adminorg bigint, affiliateadminorg bigint, empgroup bigint, usablestatus varchar(10), attstatus varchar(10),
    iscurrentversion boolean);
