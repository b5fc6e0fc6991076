#!/usr/bin/env python3
# Builds the four gzip'd SQLite dictionaries (rudct1s.jpg .. rudct4s.jpg) beside this file.
# Every table that DctService reads, each (rus text, f integer); a word goes in the table that
# DctService's own lookup for it reads: getN (first letter), getM (two letters), getX (three),
# getY (four) and RUS99 + getZ (five, пере...). Words of f above 20000 are the rare ones.
import gzip, os, sqlite3

here = os.path.dirname(os.path.abspath(__file__))
dicts = {
	'rudct1s.jpg': (range(30), [
		(15, 'привереда', 30000), (15, 'приверженец', 30000), (15, 'привет', 100),
		(16, 'рассказ', 100), (13, 'новый', 100), (4, 'дом', 100), (12, 'море', 100), (12, 'молоко', 100),
		(10, 'касса', 100), (0, 'автобус', 100), (1, 'белый', 100), (2, 'вода', 100),
		(6, 'жизнь', 100), (23, 'человек', 100), (24, 'школа', 100), (28, 'язык', 100)]),
	'rudct2s.jpg': (range(152), [
		(95, 'разум', 30000), (29, 'город', 100), (107, 'слово', 100), (61, 'лес', 100),
		(21, 'время', 100), (55, 'класс', 100)]),
	'rudct3s.jpg': (range(237), [
		(82, 'книга', 100), (211, 'стол', 100), (141, 'окно', 100), (68, 'зима', 100),
		(226, 'улица', 100), (231, 'хлеб', 100)]),
	'rudct4s.jpg': (list(range(39)) + [990, 991, 992], [
		(0, 'конверт', 100), (3, 'подарок', 100), (18, 'пример', 100), (990, 'перед', 100),
		(991, 'переход', 100), (991, 'переулок', 100)]),
}
for name, (tables, words) in dicts.items():
	db = sqlite3.connect(':memory:')
	for t in tables:
		db.execute('create table RUS%d (rus text, f integer)' % t)
	for t, word, f in words:
		db.execute('insert into RUS%d values (?, ?)' % t, (word, f))
	db.commit()
	with gzip.GzipFile(os.path.join(here, name), 'wb', mtime=0) as out:
		out.write(db.serialize())
