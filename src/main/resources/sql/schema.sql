-- Tables that the back end writes: the business log, its archive, and the pool registry.
-- Plain SQL that MariaDB/MySQL and H2 (in Oracle mode) both run.
create table if not exists TAB_LOG (
  emp_no int,
  product_no int,
  target_id varchar(50),
  description varchar(500),
  operation_time timestamp null,
  status char(1)
);

-- The archive takes "select * from TAB_LOG", so it has the same columns in the same order.
create table if not exists TAB_LOG_HIS as select * from TAB_LOG where 1=0;

create table if not exists cpm_conn_pool (
  app_flag varchar(50),
  num_active int,
  num_idle int,
  active_time varchar(19)
);
