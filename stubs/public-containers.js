// Makes the two blob containers that the app reads by plain URL, photo and picture, on Azurite with
// public read access, as the app's storage account serves them. Requests are signed (SharedKey)
// with Azurite's well-known devstoreaccount1 key.
// Usage: node stubs/public-containers.js <Azurite blob port>
const crypto = require('crypto');
const http = require('http');

const account = 'devstoreaccount1';
const key = Buffer.from('Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==', 'base64');

function create(container) {
  const headers = {
    'x-ms-blob-public-access': 'container',
    'x-ms-date': new Date().toUTCString(),
    'x-ms-version': '2019-12-12',
  };
  const canonicalHeaders = Object.keys(headers).sort().map((name) => `${name}:${headers[name]}\n`).join('');
  // verb, then the 11 standard headers, all empty for a body-less PUT
  const stringToSign = 'PUT' + '\n'.repeat(12) + canonicalHeaders
      + `/${account}/${account}/${container}\nrestype:container`;
  headers.Authorization = `SharedKey ${account}:`
      + crypto.createHmac('sha256', key).update(stringToSign, 'utf8').digest('base64');
  return new Promise((resolve, reject) => {
    http.request({ host: '127.0.0.1', port: process.argv[2], method: 'PUT',
      path: `/${account}/${container}?restype=container`, headers }, (res) => {
      res.resume();
      if (res.statusCode === 201) resolve();
      else reject(new Error(`container ${container}: HTTP ${res.statusCode}`));
    }).on('error', reject).end();
  });
}

Promise.all(['photo', 'picture'].map(create)).catch((error) => {
  console.error(error.message);
  process.exit(1);
});
