-- Stand-in host's schema: the platform's tables that the plug-in and the stand-in use.
create table process_definitions (package_id varchar(100), process_definition_id varchar(100) primary key, name varchar(255));
create sequence process_seq;
create table processes (id varchar(100) primary key, process_definition_id varchar(100), name varchar(255), state varchar(50), creator varchar(100));
create table activities (no bigint identity(1,1) primary key, id varchar(200) not null, processid varchar(100) not null,
  activitydefinitionid varchar(100), state int default 1000001, assignee varchar(100), accepted_by varchar(100), accept_action varchar(100));
create table variables (no bigint identity(1,1) primary key, processid varchar(100) not null, activityid varchar(200),
  variable_id varchar(100) not null, name varchar(255), type varchar(20) not null, text_value varchar(100000));
create table comments (id bigint identity(1,1) primary key, processid varchar(100), activityid varchar(200), userid varchar(100),
  comment_text varchar(4000), ts bigint);
create table document_classes (id bigint primary key, name varchar(255));
create sequence document_seq;
create table documents (id bigint primary key, document_class_id bigint, file_name varchar(255), description varchar(1000),
  user_name varchar(100), path varchar(1000), processid varchar(100), activityid varchar(200), attached_by varchar(100));
create table users (id bigint primary key, user_name varchar(100) unique, full_name varchar(255));
create table user_groups (id bigint primary key, name varchar(255));
create table user_group_members (group_id bigint, user_id bigint);
-- the form components of an activity definition; kind is actions, validators or setters
create table form_components (activity_definition_id varchar(100), kind varchar(20), component_id varchar(100),
  parameters varchar(4000), order_no int);
-- what the process indexes hold
create table pm_idx_roz_posilko (processid varchar(100), numer_rejestracji varchar(100));
create table pm_idx_zlec_bud (processid varchar(100), kod_kreskowy varchar(100), id_linii_zlecenia varchar(100));
create table pm_idx_rej_po (processid varchar(100), nr_pz varchar(100), wartosc varchar(50), status_po varchar(100), id_linii_zlecenia varchar(100));
create table pm_idx_korekta_po (processid varchar(100), nr_pz varchar(100), wartosc varchar(50), status_korekty varchar(100));
create table wusr_vv_wf_pz_po (nr_pz varchar(100), data_pz varchar(10), nr_proj varchar(100), wartosc_pz varchar(50));
create alias string_split for "com.valdador.pwfl.host.HostDatabase.split";
