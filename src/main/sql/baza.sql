-- Schema of the bundled database asset "baza"; the build turns it into a SQLite file with the
-- sqlite3 CLI. DataBaseHelper reads some tables by column position, so the order matters.
CREATE TABLE liturgia (data_koscielna TEXT, id INTEGER PRIMARY KEY, data_publikacji TEXT, pierwsze TEXT,
    psalm TEXT, drugie TEXT, antyfona TEXT, ewangelia TEXT, rozwazania TEXT);
CREATE TABLE notatki (id INTEGER PRIMARY KEY, tresc TEXT, tytul TEXT, data_dodania TEXT,
    data_rozwazania TEXT, grupa TEXT);
CREATE TABLE modlitewnik (id INTEGER PRIMARY KEY, tytul TEXT, tresc TEXT, typ TEXT, data_dodania TEXT);
CREATE TABLE poradnik (id INTEGER PRIMARY KEY, tytul TEXT, tresc TEXT, data_dodania TEXT);
CREATE TABLE ustawienia (id INTEGER PRIMARY KEY, nazwa TEXT, wartosc TEXT);
CREATE TABLE ulubione (id INTEGER PRIMARY KEY, id_ulubionego INTEGER, typ TEXT, data_dodania TEXT);
