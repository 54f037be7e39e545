-- marker table that DatabaseInitializer.isInitialized() looks for
CREATE TABLE EOS_UNIQUE_TABLE (
	NAME VARCHAR(128) NOT NULL,
	NEXT_ID BIGINT NOT NULL,
	PRIMARY KEY (NAME)
);
