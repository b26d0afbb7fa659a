-- The schema, loaded in this order whenever the vrsdb data source opens the database (H2 INIT).
-- Every file is written to run again harmlessly (CREATE ... IF NOT EXISTS, MERGE for seed rows).
RUNSCRIPT FROM 'classpath:schema/core.sql';
