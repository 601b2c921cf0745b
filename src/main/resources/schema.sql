-- Tables read by sendsms.Sendfromdb and sendsms.dbtest
create table phonelist (phone varchar(20));
create table TEST (mu varchar(20));
