create table dbinit_extra_t (id int);
