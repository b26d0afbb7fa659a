-- The schema, loaded in this order whenever the vrsdb data source opens the database (H2 INIT).
-- Every file is written to run again harmlessly (CREATE ... IF NOT EXISTS, seed rows inserted only
-- when absent).
RUNSCRIPT FROM 'classpath:schema/core.sql';
RUNSCRIPT FROM 'classpath:schema/dgs.sql';
RUNSCRIPT FROM 'classpath:schema/reportdefinition.sql';
RUNSCRIPT FROM 'classpath:schema/rg.sql';
RUNSCRIPT FROM 'classpath:schema/wf.sql';
RUNSCRIPT FROM 'classpath:schema/releasetag.sql';
