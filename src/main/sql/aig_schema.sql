-- AIG favorites database (the RG_JDBC pool of UpdateFavoriteCategory): object types, saved objects,
-- entity lists and favorites. A missing category is NULL or 'UNKNOWN'.
CREATE TABLE IF NOT EXISTS object_type (
	object_type_id INTEGER PRIMARY KEY,
	object_type_name VARCHAR(40) NOT NULL UNIQUE
);
INSERT INTO object_type (object_type_id, object_type_name) VALUES
	(1, 'ENTITYTABLE'), (2, 'SERVICE'), (3, 'LIST'), (4, 'PROJECTVIEW')
	ON CONFLICT DO NOTHING;

-- a saved entity table or service, serialized (Java serialization)
CREATE TABLE IF NOT EXISTS saved_object (
	sobj_id VARCHAR(64) PRIMARY KEY,
	name VARCHAR(200) NOT NULL,
	object_type_id INTEGER NOT NULL REFERENCES object_type,
	category VARCHAR(40),
	sobj BYTEA,
	created TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
	created_by VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS entity_list (
	list_id VARCHAR(64) PRIMARY KEY,
	name VARCHAR(200) NOT NULL,
	category VARCHAR(40)
);

CREATE TABLE IF NOT EXISTS favorite (
	fav_id VARCHAR(64) PRIMARY KEY,
	name VARCHAR(200) NOT NULL,
	object_type_id INTEGER NOT NULL REFERENCES object_type,
	category VARCHAR(40)
);

-- the keys of the objects a favorite names: saved object ids, an entity list key or a project key
CREATE TABLE IF NOT EXISTS favorite_key (
	fav_id VARCHAR(64) NOT NULL REFERENCES favorite ON DELETE CASCADE,
	key_index INTEGER NOT NULL,
	fav_key VARCHAR(64) NOT NULL,
	PRIMARY KEY (fav_id, key_index)
);
