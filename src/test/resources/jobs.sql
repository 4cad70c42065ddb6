-- Seed of the jobs' data: orders (zam_*), corrections (kor_*), POs (po_*), a construction order (zb_1).
insert into process_definitions values ('pkg_hr', 'hr_przedluz', 'Przedłużenie umowy');
insert into users values (1, 'jan', 'Jan Kowalski'), (2, 'anna', 'Anna Nowak');
insert into user_groups values (1, 'Kadry'), (2, 'Puste');
insert into user_group_members values (1, 1), (1, 2);
insert into document_classes values (1, 'Raporty');

insert into processes (id, process_definition_id, name, state) values ('zam_1', 'rej_zam', 'Rejestracja zamówienia', 'open.running'),
 ('zam_2', 'rej_zam', 'Rejestracja zamówienia', 'open.running'), ('kor_1', 'kor_zam', 'Korekta zamówienia', 'open.running'),
 ('kor_2', 'kor_zam', 'Korekta zamówienia', 'open.running'), ('po_1', 'rej_po', 'Rejestracja PO', 'open.running'),
 ('po_2', 'rej_po', 'Rejestracja PO', 'open.running'), ('zb_1', 'zlec_bud', 'Zlecenie budowlane', 'open.running'),
 ('ksp_1', 'roz_pos', 'Rozliczanie posiłków', 'open.running'), ('ksp_2', 'roz_pos', 'Rozliczanie posiłków', 'open.running');
insert into activities (id, processid, activitydefinitionid, state) values
 ('zam_1_rejestracja', 'zam_1', 'rejestracja', 1000007), ('zam_1_oczekiwanie_na_po', 'zam_1', 'oczekiwanie_na_po', 1000001),
 ('zam_2_oczekiwanie_na_po', 'zam_2', 'oczekiwanie_na_po', 1000001), ('kor_1_uzupelnienie', 'kor_1', 'uzupelnienie', 1000003),
 ('kor_2_aktualizacja', 'kor_2', 'aktualizacja', 1000003), ('po_1_rejestracja_po', 'po_1', 'rejestracja_po', 1000003),
 ('po_2_poprawianie_po', 'po_2', 'poprawianie_po', 1000003), ('zb_1_oczekiwanie_na_po', 'zb_1', 'oczekiwanie_na_po', 1000001),
 ('ksp_1_oczekiwanie_na_rozliczenie', 'ksp_1', 'oczekiwanie_na_rozliczenie', 1000003),
 ('ksp_2_oczekiwanie_na_rozliczenie', 'ksp_2', 'oczekiwanie_na_rozliczenie', 1000003);

insert into variables (processid, activityid, variable_id, name, type, text_value) values
 ('zam_1', null, 'spolka', 'Spółka', 'STRING', 'C01'), ('zam_1', null, 'nip_dostawcy', 'NIP dostawcy', 'STRING', '5250001009'),
 ('zam_1', null, 'nr_dostawcy', 'Nr dostawcy', 'STRING', 'D-7'), ('zam_1', null, 'nazwa_dostawcy', 'Nazwa dostawcy', 'STRING', 'Dostawca S.A.'),
 ('zam_1', null, 'adres', 'Adres', 'STRING', 'Warszawa'), ('zam_1', null, 'nr_zamowienia', 'Nr zamówienia', 'STRING', 'ZAM/1'),
 ('zam_1', null, 'przedmiot_zamowienia', 'Przedmiot zamówienia', 'STRING', 'Kruszywo'),
 ('zam_1', null, 'ProccessId', 'Id procesu', 'STRING', 'zam_1'), ('zam_1', null, 'ActivityId', 'Id zadania', 'STRING', 'zam_1_oczekiwanie_na_po'),
 ('zam_1', null, 'status_zamowienia', 'Status zamówienia', 'STRING', 'W REALIZACJI'),
 ('zam_1', null, 'id_linii', 'Id linii', 'STRING_ARRAY', 'ZAM1-1;ZAM1-2;ZAM1-3'),
 ('zam_1', null, 'konto_kosztowe', 'Konto kosztowe', 'STRING_ARRAY', '401;402;403'),
 ('zam_1', null, 'nr_projektu', 'Nr projektu', 'STRING_ARRAY', 'P1;P1;P2'), ('zam_1', null, 'nazwa_projektu', 'Nazwa projektu', 'STRING_ARRAY', 'Droga;Droga;Most'),
 ('zam_1', null, 'segmentacja', 'Segmentacja', 'STRING_ARRAY', 'S1;S1;S2'), ('zam_1', null, 'faza', 'Faza', 'STRING_ARRAY', 'F1;F1;F2'),
 ('zam_1', null, 'ilosc', 'Ilość', 'STRING_ARRAY', '1;2;3'), ('zam_1', null, 'jednostka', 'Jednostka', 'STRING_ARRAY', 'szt;szt;szt'),
 ('zam_1', null, 'opis', 'Opis', 'STRING_ARRAY', 'Piasek;Żwir;Cement'), ('zam_1', null, 'cena_jednostkowa', 'Cena jednostkowa', 'STRING_ARRAY', '100;200;300'),
 ('zam_1', null, 'wartosc', 'Wartość', 'STRING_ARRAY', '100;400;900'),
 ('zam_1', null, 'wartosc_do_rozliczenia', 'Wartość do rozliczenia', 'STRING_ARRAY', '100;250.5;900'),
 ('zam_1', null, 'status_linii', 'Status linii', 'STRING_ARRAY', 'Do realizacji;Do realizacji;Zrealizowano'),
 ('zam_1', null, 'nr_korekty_zamowienia', 'Nr korekty', 'STRING_ARRAY', ';;'),
 ('zam_2', null, 'nr_zamowienia', 'Nr zamówienia', 'STRING', 'ZAM/2'), ('zam_2', null, 'przedmiot_zamowienia', 'Przedmiot zamówienia', 'STRING', 'Asfalt'),
 ('zam_2', null, 'id_linii', 'Id linii', 'STRING_ARRAY', 'ZAM2-1'), ('zam_2', null, 'wartosc_do_rozliczenia', 'Wartość do rozliczenia', 'STRING_ARRAY', '500'),
 ('zam_2', null, 'status_linii', 'Status linii', 'STRING_ARRAY', 'W realizacji'),

 ('kor_1', null, 'nr_zamowienia_korygowan', 'Nr zamówienia korygowanego', 'STRING', ''),
 ('kor_1', null, 'data_korekty', 'Data korekty', 'STRING', ''), ('kor_1', null, 'wartosc_korekty', 'Wartość korekty', 'FLOAT', ''),
 ('kor_1', null, 'nr_linii_zamowienia', 'Nr linii zamówienia', 'STRING_ARRAY', ''),
 ('kor_1', null, 'wartosc_korygujaca', 'Wartość korygująca', 'FLOAT_ARRAY', ''),
 ('kor_2', null, 'nr_korekty_zamowienia', 'Nr korekty', 'STRING', 'KOR/1'),
 ('kor_2', null, 'utworzenie_automatyczne', 'Utworzona automatycznie', 'BOOLEAN', 'false'),
 ('kor_2', null, 'nr_linii_zamowienia', 'Nr linii zamówienia', 'STRING_ARRAY', 'ZAM1-1;ZAM1-2'),
 ('kor_2', null, 'pozostala_wartosc_do_ro', 'Pozostała wartość', 'FLOAT_ARRAY', '100;250.5'),
 ('kor_2', null, 'wartosc_korygujaca', 'Wartość korygująca', 'FLOAT_ARRAY', '-100;-250.5'),

 ('po_1', null, 'spolka', 'Spółka', 'STRING', 'C01'), ('po_1', null, 'kod_kreskowy', 'Kod kreskowy', 'STRING', 'ZB000001'),
 ('po_1', null, 'data_po', 'Data PO', 'STRING', '2026-12-05'),
 ('po_1', null, 'id_linii_zamowienia', 'Id linii zamówienia', 'STRING_ARRAY', 'ZAM1-1;ZAM1-2;ZAM1-2'),
 ('po_1', null, 'wartosc', 'Wartość', 'FLOAT_ARRAY', '60;100;50'),
 ('po_1', null, 'nr_pz', 'Nr PZ', 'STRING_ARRAY', 'PZ1;PZ1;'),
 ('po_1', null, 'konto_kosztowe', 'Konto kosztowe', 'STRING_ARRAY', '401;402;501'),
 ('po_1', null, 'nr_projektu', 'Nr projektu', 'STRING_ARRAY', 'P11;P2;P11'),
 ('po_1', null, 'nr_zamowienia_linii', 'Nr zamówienia', 'STRING_ARRAY', ';;'),
 ('po_1', null, 'grupa_materialowa', 'Grupa materiałowa', 'STRING_ARRAY', ';G1;'),
 ('po_1', null, 'nr_linii_zamowienia', 'Nr linii zamówienia', 'STRING_ARRAY', 'ZAM1-1;ZAM1-2;ZAM2-1'),
 ('po_1', null, 'process_and_activity_id', 'Proces i zadanie', 'STRING_ARRAY', 'zam_1#zam_1_oczekiwanie_na_po;zam_1#zam_1_oczekiwanie_na_po;zam_2#zam_2_oczekiwanie_na_po'),
 ('po_1', null, 'wartosc_zamowienia', 'Wartość zamówienia', 'FLOAT_ARRAY', '100;400;500'),
 ('po_1', null, 'pozostala_wartosc_do_ro', 'Pozostała wartość do rozliczenia', 'FLOAT_ARRAY', '100;250.5;500'),
 ('po_1', null, 'wartosc_zamowienia_do_p', 'Dopuszczalne przekroczenie', 'FLOAT_ARRAY', '10;0;0'),
 ('po_1', null, 'rozliczona_wartosc_zamo', 'Rozliczona wartość', 'FLOAT_ARRAY', '0;0;0'),
 ('po_1', null, 'zamowienia_do_korekty', 'Zamówienia do korekty', 'STRING_ARRAY', ''),
 ('po_1', null, 'proc_akt_do_korekty', 'Procesy i zadania do korekty', 'STRING_ARRAY', ''),

 ('po_2', null, 'id_linii_zlecenia', 'Id linii zlecenia', 'STRING_ARRAY', 'ZB000001-1;ZB000001-2'),
 ('po_2', null, 'ilosc_zlecenie', 'Ilość', 'FLOAT_ARRAY', '12;5'), ('po_2', null, 'poprzednia_ilosc_zlec', 'Poprzednia ilość', 'FLOAT_ARRAY', '10;5'),
 ('po_2', null, 'cena_jednostkowa_zlecenie', 'Cena jednostkowa', 'FLOAT_ARRAY', '50;20'),
 ('po_2', null, 'rozliczona_wartosc_zlec', 'Rozliczona wartość', 'FLOAT_ARRAY', '600;100'),
 ('zb_1', null, 'status', 'Status', 'STRING', 'ZREALIZOWANE'),
 ('zb_1', null, 'id_linii_zlecenia', 'Id linii zlecenia', 'STRING_ARRAY', 'ZB000001-1;ZB000001-2'),
 ('zb_1', null, 'wartosc', 'Wartość', 'FLOAT_ARRAY', '1000;500'), ('zb_1', null, 'wartosc_do_realizacji', 'Wartość do realizacji', 'FLOAT_ARRAY', '1000;500'),
 ('zb_1', null, 'status_linii', 'Status linii', 'STRING_ARRAY', 'Zrealizowano;Zrealizowano'),
 ('ksp_1', null, 'numery_rejestracji', 'Numery rejestracji', 'STRING_ARRAY', 'R-1;R-3;R-1');

insert into pm_idx_zlec_bud values ('zb_1', 'ZB000001', 'ZB000001-1'), ('zb_1', 'ZB000001', 'ZB000001-2');
insert into pm_idx_rej_po values ('po_9', 'PZ1', '300', 'Zatwierdzone', 'ZB000001-1'), ('po_8', 'PZ1', '50', 'Anulowane', ''),
 ('po_1', 'PZ1', '60', 'Zatwierdzone', '');
insert into pm_idx_korekta_po values ('kpo_1', 'PZ1', '100', 'ZATWIERDZONO'), ('kpo_2', 'PZ1', '999', 'ODRZUCONO');
insert into wusr_vv_wf_pz_po values ('PZ1', '2026-12-01', 'P1', '1000');
insert into pm_idx_roz_posilko values ('ksp_1', 'R-1'), ('ksp_2', 'R-2');

insert into pm_cust_req_orders_filter values (1, 'C01', '40*', 'P1*', 'P12');
insert into pm_cust_req_po_filter values (1, 'C01', '*', 'P2', '');
insert into pm_custom_elementy_konfiguracja values ('401', 'TAK', 'E6', 'Opis'), ('402', 'tak', 'E6', 'Opis'), ('501', 'NIE', 'E6', 'Opis');
insert into pm_custom_otwarty_okres_po values ('2026-12-01');
insert into pm_dbqueries (name, query) values ('dodaj_filtr_po',
 'insert into pm_cust_req_po_filter (symbol_spolki, id, filtr_konta_kosztowego, filtr_projektu, filtr_wykluczen_projektu) values (?, ?, ?, ?, '''')');

insert into wusr_hr_koniec_umowy_import (Firma, FirmaSkrot, ImieNazwisko, Stanowisko, MPK, DataZatrudnienia, DataKoniecUmowy, Przelozony,
 Lokalizacja, Rodzaj_umowy, Status) values
 ('Colas Polska', 'CP', 'Piotr Zieliński', 'Kierownik budowy', 'MPK-1', '2025-01-01 00:00:00', '2026-12-31 00:00:00', 'Jan Kowalski', 'Kraków', 'Umowa na czas określony', '1'),
 ('Colas Polska', 'CP', 'Ewa Wiśniewska', 'Inżynier', 'MPK-2', '2025-02-01 00:00:00', null, 'Jan Kowalski', 'Gdańsk', 'Umowa na czas określony', '1'),
 ('Colas Polska', 'CP', 'Adam Lis', 'Operator', 'MPK-3', '2024-01-01 00:00:00', '2026-06-30 00:00:00', 'Jan Kowalski', 'Poznań', 'Umowa na okres próbny', '3');

insert into form_components values
 ('rejestracja_po', 'actions', 'execute-query-new-window-params', '{"dbName": "workflow", "queryId": "dodaj_filtr_po", "queryParams": ["C01"], "queryParamsTypes": ["string", "integer", "string", "string"], "fieldsNames": ["Id filtra", "Filtr konta kosztowego", "Filtr projektu"], "windowName": "Nowy filtr PO", "acceptButtonName": "Zapisz", "cancelButtonName": "Anuluj", "successMsg": "Filtr zapisano.", "failureMsg": "Nie udało się zapisać filtra."}', 1),
 ('rejestracja_po', 'actions', 'colas-print-barecode', '{"variable": "kod_kreskowy"}', 2),
 ('rejestracja_po', 'validators', 'orders-correction-question-validator', '{"variableOrdersColumnToSet": "zamowienia_do_korekty", "variableProcAndActColumnToSet": "proc_akt_do_korekty", "columnWithOrders": "nr_linii_zamowienia", "toSettlementValuesColumn": "pozostala_wartosc_do_ro", "settledValuesColumn": "rozliczona_wartosc_zamo", "processAndActivity": "process_and_activity_id"}', 3),
 ('poprawianie_po', 'setters', 'colas-reservation-data-setter', '{"idLiniiZlecenia": "id_linii_zlecenia", "iloscZlecenia": "ilosc_zlecenie", "rozliczonaWartoscZlecenia": "rozliczona_wartosc_zlec"}', 1);
