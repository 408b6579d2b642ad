-- Tables read by the web application (PostgreSQL), connected as role asf to database asf:
-- shrdat.person_mv (ReviewProcessor, query type "people") and rgdh.project (query types "projects*").
CREATE SCHEMA IF NOT EXISTS shrdat;
CREATE SCHEMA IF NOT EXISTS rgdh;

CREATE TABLE IF NOT EXISTS shrdat.person_mv (
	pelbetor_login VARCHAR(64) PRIMARY KEY,
	first_name     VARCHAR(100),
	last_name      VARCHAR(100),
	department     VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS rgdh.project (
	project_id INTEGER PRIMARY KEY,
	name       VARCHAR(200) NOT NULL,
	status     VARCHAR(30)
);
