-- The plug-in's own tables: those of its entities and those that its SQL reads.
create table wusr_hr_koniec_umowy_import (ID int identity(1,1) primary key, Firma varchar(14), FirmaSkrot varchar(2),
  ImieNazwisko varchar(54), Stanowisko varchar(100), MPK varchar(9), DataZatrudnienia datetime, DataKoniecUmowy datetime,
  Przelozony varchar(54), Lokalizacja varchar(60), Rodzaj_umowy varchar(100), Status varchar(1), DataZapis_HR datetime,
  DataOdczyt_WORK datetime, ErrorMsg varchar(512));
create table pm_cust_req_orders_filter (id int primary key, symbol_spolki varchar(50), filtr_konta_kosztowego varchar(255),
  filtr_projektu varchar(255), filtr_wykluczen_projektu varchar(1000));
create table pm_cust_req_po_filter (id int primary key, symbol_spolki varchar(50), filtr_konta_kosztowego varchar(255),
  filtr_projektu varchar(255), filtr_wykluczen_projektu varchar(1000));
create table pm_dbqueries (id bigint identity(1,1) primary key, name varchar(255) not null unique, query varchar(4000));
create table pm_custom_elementy_konfiguracja (element2_kod varchar(50), element2_wymagalnosc_el_6 varchar(10),
  element6_kod varchar(50), element6_opis_krotki varchar(255));
create table pm_custom_otwarty_okres_po (otwarty_okres varchar(10));
