create table dbinit_base_t (id int, note varchar(40));
insert into dbinit_base_t values (1, 'a;b'); -- a comment; not a statement
/* block; comment */ insert into dbinit_base_t values (2, 'c');
