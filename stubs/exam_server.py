#!/usr/bin/env python3
"""Stand-in for the school's exam server (not the real one): a small HTTPS server for the app's
hosts cbt.example, exam.example and scores.example, on 127.0.0.1:443.

It answers from exam-data.json (students, quizzes, tokens, questions; edit it freely) and keeps
the scores it receives in memory. At its first start it makes a self-signed certificate for the
three names in stubs/tls/ and a PKCS12 trust store for the JVM (password "jepara").

    python3 stubs/exam_server.py [data.json]
"""
import datetime
import json
import os
import ssl
import subprocess
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
TLS = os.path.join(HERE, 'tls')
HOSTS = ['cbt.example', 'exam.example', 'scores.example', 'localhost']
DATA = sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, 'exam-data.json')
scores = {}  # (enroll_id, quiz id) -> nilai


def make_certificate():
    cert, key, store = (os.path.join(TLS, n) for n in ('cert.pem', 'key.pem', 'truststore.p12'))
    if os.path.exists(store):
        return cert, key
    os.makedirs(TLS, exist_ok=True)
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650',
                    '-subj', '/CN=cbt.example', '-keyout', key, '-out', cert,
                    '-addext', 'subjectAltName=' + ','.join('DNS:' + h for h in HOSTS)],
                   check=True, capture_output=True)
    subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'exam-server', '-file', cert,
                    '-keystore', store + '.tmp', '-storetype', 'PKCS12', '-storepass', 'jepara'],
                   check=True, capture_output=True)
    os.replace(store + '.tmp', store)
    return cert, key


def load():
    with open(DATA, encoding='utf-8') as f:
        return json.load(f)


def quiz_by_id(data, quiz_id):
    return next((q for q in data['quizzes'] if str(q['id']) == str(quiz_id)), None)


def today_quizzes(enroll_id):
    data = load()
    if not any(s['enroll_id'] == enroll_id for s in data['students']):
        return {'status': 'failed', 'message': 'Siswa tidak dikenal'}
    today = datetime.date.today().isoformat()
    quizzes = [{'id': q['id'], 'nama': q['nama'], 'duration': str(q['duration']),
                'jumlahsoal': len(q['questions']), 'opened': q['opened'],
                'submitted': (enroll_id, str(q['id'])) in scores}
               for q in data['quizzes'] if q.get('date', today) == today]
    if not quizzes:
        return {'status': 'empty', 'message': 'Tidak ada quiz hari ini'}
    return {'status': 'success', 'data': quizzes}


def login(form):
    for s in load()['students']:
        if s['username'] == form.get('username') and s['password'] == form.get('password'):
            return {'status': 'success', 'name': s['name'], 'enroll_id': s['enroll_id']}
    return {'status': 'failed'}


def check_token(form):
    quiz = quiz_by_id(load(), form.get('idquiz'))
    return {'status': bool(quiz and quiz['opened'] and quiz['token'] == form.get('token'))}


def process_score(form):
    data = load()
    uid, quiz_id = form.get('uid'), form.get('idquiz')
    try:
        nilai = float(form.get('nilai', ''))
    except ValueError:
        return {'status': False}
    if not quiz_by_id(data, quiz_id) or not any(s['enroll_id'] == uid for s in data['students']):
        return {'status': False}
    scores[(uid, quiz_id)] = nilai
    return {'status': True}


class Handler(BaseHTTPRequestHandler):
    def answer(self, body, code=200):
        raw = json.dumps(body).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def do_GET(self):
        url = urlsplit(self.path)
        prefix = '/QuizImport/get_today_quiz_json/'
        if url.path.startswith(prefix):
            return self.answer(today_quizzes(url.path[len(prefix):]))
        if url.path == '/question.php':
            quiz = quiz_by_id(load(), parse_qs(url.query).get('idquiz', [''])[0])
            if quiz:
                return self.answer({'quiz_name': quiz['nama'], 'duration': quiz['duration'],
                                    'questions': quiz['questions']})
            return self.answer({'error': 'quiz tidak ditemukan'}, 404)
        self.answer({'error': 'not found'}, 404)

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode('utf-8')).items()}
        routes = {'/QuizImport/login': login, '/QuizImport/check_token': check_token,
                  '/QuizImport/process_score': process_score}
        route = routes.get(urlsplit(self.path).path)
        if route:
            return self.answer(route(form))
        self.answer({'error': 'not found'}, 404)


if __name__ == '__main__':
    cert, key = make_certificate()
    server = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print('exam server stand-in on https://127.0.0.1:443 with data', DATA, flush=True)
    server.serve_forever()
