-- core: tenancies, users, roles, functions, common codes, key generator, configuration
CREATE TABLE IF NOT EXISTS TBL_TENANT (TID INTEGER PRIMARY KEY);
