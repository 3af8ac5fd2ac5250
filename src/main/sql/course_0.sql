-- Content database, built into src/main/assets/data/course_0.jet. Rebuild from the project root with:
-- python3 -c "import os,sqlite3; p='src/main/assets/data/course_0.jet'; os.path.exists(p) and os.remove(p); c=sqlite3.connect(p); c.executescript(open('src/main/sql/course_0.sql').read()); c.close()"

PRAGMA page_size = 1024;
BEGIN;

CREATE TABLE agenda (_id TEXT PRIMARY KEY, parent TEXT, date TEXT, start INTEGER, stop INTEGER, sessnum TEXT, title TEXT,
	description TEXT, location TEXT, category TEXT, speakers TEXT, orgs TEXT, media TEXT, subsessions TEXT, metaid1 TEXT, metaid2 TEXT);
CREATE TABLE speakers (_id TEXT PRIMARY KEY, firstname TEXT, lastname TEXT, title TEXT, org TEXT, email TEXT, url TEXT, image TEXT);
CREATE TABLE members (_id TEXT PRIMARY KEY, firstname TEXT, lastname TEXT, title TEXT, org TEXT, email TEXT, url TEXT, image TEXT);
CREATE TABLE exhibitors (_id TEXT PRIMARY KEY, title TEXT, image TEXT, location TEXT, email TEXT, url TEXT);
CREATE TABLE media (_id TEXT PRIMARY KEY, name TEXT, description TEXT, url TEXT, mediatype TEXT, icon TEXT);
CREATE TABLE maps (_id TEXT PRIMARY KEY, location TEXT, image TEXT);
CREATE TABLE course (_id TEXT PRIMARY KEY, coursenum TEXT, title TEXT, category TEXT, categoryid TEXT, metadata1 TEXT, metadata2 TEXT,
	description TEXT, creditmin TEXT, creditmax TEXT, period TEXT, org TEXT);
CREATE TABLE course_category_index (categoryid TEXT, name TEXT);
CREATE TABLE course_metadata1_index (metadata1 TEXT, name TEXT);
CREATE TABLE course_metadata2_index (metadata2 TEXT, name TEXT);
CREATE TABLE section (_id TEXT PRIMARY KEY, courseid TEXT, org TEXT, sectnum TEXT, email TEXT, url TEXT, fees TEXT,
	start TEXT, stop TEXT, regstart TEXT, regstop TEXT);
CREATE TABLE k12 (_id TEXT PRIMARY KEY, title TEXT, subject TEXT, credits TEXT, coursetype TEXT, cost TEXT, calendar TEXT, org TEXT,
	resources TEXT, description TEXT, syllabus TEXT, alignment TEXT);

INSERT INTO agenda VALUES ('s1', '', '2026-12-16', 600, 660, 'S1', 'Opening Keynote', 'Welcome and the year ahead.', 'Hall A', 'Keynote',
	'sp1,sp2', 'ex1', 'm1,m2', 's1a,s1b', 'track1', 'plenary');
INSERT INTO agenda VALUES ('s2', '', '2026-12-16', 780, 840, 'S2', 'Data Workshop', 'Hands-on data cleaning.', 'Room 101', 'Workshop',
	'sp2', '', 'm3', '', 'track2', 'hands-on');
INSERT INTO agenda VALUES ('s1a', 's1', '2026-12-16', 600, 630, 'S1.1', 'Keynote Part One', 'First half of the keynote.', 'Hall A', 'Keynote',
	'sp1', '', '', '', 'track1', 'plenary');
INSERT INTO agenda VALUES ('s1b', 's1', '2026-12-16', 630, 660, 'S1.2', 'Keynote Part Two', 'Second half of the keynote.', 'Hall A', 'Keynote',
	'sp2', '', '', '', 'track1', 'plenary');

INSERT INTO speakers VALUES ('sp1', 'Alice', 'Moreau', 'Dean of Studies', 'Northwind College', 'alice@northwind.example', 'http://northwind.example/alice', 'alice.png');
INSERT INTO speakers VALUES ('sp2', 'Bruno', 'Keller', 'Data Engineer', 'Blue Harbor Labs', 'bruno@blueharbor.example', '', '');
INSERT INTO members VALUES ('mb1', 'Carla', 'Ngata', 'Member', 'Lakeside Institute', 'carla@lakeside.example', '', '');
INSERT INTO members VALUES ('mb2', 'David', 'Osei', 'Member', 'Northwind College', '', 'http://northwind.example/david', 'david.png');

INSERT INTO exhibitors VALUES ('ex1', 'Northwind College', 'northwind.png', 'Booth 12', 'info@northwind.example', 'http://northwind.example');
INSERT INTO exhibitors VALUES ('ex2', 'Blue Harbor Labs', 'blueharbor.png', 'Booth 7', 'hello@blueharbor.example', 'http://blueharbor.example');

INSERT INTO media VALUES ('m1', 'Keynote Slides', 'Slides of the opening keynote.', 'http://127.0.0.1:8888/media/keynote', 'xpub', 'icon_pdf');
INSERT INTO media VALUES ('m2', 'Keynote Recording', 'Buy the keynote recording.', 'http://127.0.0.1:8888/store/keynote.html', 'ext/html', 'nav_media');
INSERT INTO media VALUES ('m3', 'Workshop Handout', 'Exercises for the data workshop.', 'http://127.0.0.1:8888/media/workshop.pdf', 'pdf', 'icon_pdf');

INSERT INTO maps VALUES ('map1', 'Hall A', 'map_hall_a.png');

INSERT INTO course VALUES ('c1', 'CS101', 'Introduction to Programming', 'Computer Science', 'ugrad', 'ugrad', 'campus',
	'Programming basics with small projects.', '3', '3', 'Fall 2026', 'Northwind College');
INSERT INTO course VALUES ('c2', 'CS510', 'Distributed Systems', 'Computer Science', 'grad', 'grad', 'online',
	'Consensus, replication and fault tolerance.', '3', '4', 'Spring 2027', 'Northwind College');
INSERT INTO course VALUES ('c3', 'ED050', 'Classroom Technology', 'Education', 'ceu', 'ceu', 'online',
	'Tools for teaching with technology.', '1', '1', 'Summer 2026', 'Lakeside Institute');
INSERT INTO course_category_index VALUES ('ugrad', 'Undergraduate');
INSERT INTO course_category_index VALUES ('grad', 'Graduate');
INSERT INTO course_category_index VALUES ('ceu', 'Continuing Education');
INSERT INTO course_metadata1_index VALUES ('ugrad', 'Undergraduate');
INSERT INTO course_metadata1_index VALUES ('grad', 'Graduate');
INSERT INTO course_metadata1_index VALUES ('ceu', 'Continuing Education');
INSERT INTO course_metadata2_index VALUES ('campus', 'On Campus');
INSERT INTO course_metadata2_index VALUES ('online', 'Online');

INSERT INTO section VALUES ('sec1', 'CS101', 'Northwind College', '001', 'registrar@northwind.example', 'http://northwind.example/cs101-001',
	'100/200/300', '2026-09-01 09:00:00', '2026-12-15 17:00:00', '2026-06-01 08:00:00', '2026-08-25 17:00:00');
INSERT INTO section VALUES ('sec2', 'CS101', 'Northwind College', '002', 'registrar@northwind.example', 'http://northwind.example/cs101-002',
	'150/250/350', '2026-09-02 13:00:00', '2026-12-16 17:00:00', '2026-06-01 08:00:00', '2026-08-26 17:00:00');

INSERT INTO k12 VALUES ('k1', 'Algebra I', 'Math', '1', 'High School', '250', 'Fall 2026', 'Lakeside Institute', 'Graphing calculator',
	'Linear equations and functions.', 'algebra1_syllabus.pdf', 'algebra1_alignment.pdf');
INSERT INTO k12 VALUES ('k2', 'Earth Science', 'Science', '0.5', 'Middle School', '180', 'Spring 2027', 'Northwind College', '',
	'Rocks, weather and the water cycle.', 'earth_syllabus.pdf', 'earth_alignment.pdf');

COMMIT;
