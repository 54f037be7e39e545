-- statements end at "go" lines only
create table dbinit_split_t (id int, note varchar(40))
go
insert into dbinit_split_t values (1, 'x;y')
GO
insert into dbinit_split_t values (2, '
go
')
go
