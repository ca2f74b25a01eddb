// Stand-in for the app's backend, all over TLS: the PHP web services and the Google Maps web APIs
// the app calls (port 443), and the Node API with socket.io (port 3000). It works on the data
// files in data/ and keeps all state in memory; POST /control/reset reloads it. The driver app's
// part is played through POST /control/emit. Billing answers unpaid, always.
const fs = require('fs');
const path = require('path');
const https = require('https');
const { Server } = require('socket.io');
const parser = require('socket.io-parser');

const DATOS = path.join(__dirname, 'data');
let D; // estado: datos de los archivos + viajes en curso
const sockets = {}; // idCliente -> socket.id (sobrevive al reset: son conexiones, no datos)

function cargar() {
  const leer = f => JSON.parse(fs.readFileSync(path.join(DATOS, f + '.json'), 'utf8'));
  D = Object.assign({ zonas: leer('zonas'), conductores: leer('conductores'), tipos: leer('tiposervicio'),
    tarifa: leer('tarifa'), lugares: leer('lugares'), viajes: {}, cortes: {} }, leer('clientes'));
}
cargar();

// ---------- utilidades ----------
const cliente = id => D.clientes.find(c => c.idCliente === String(id));
const conductor = id => D.conductores.find(c => c.idConductor === String(id));
const normal = s => String(s || '').normalize('NFD').replace(/[\u0300-\u036f]/g, '').toLowerCase();

function distancia(lat1, lon1, lat2, lon2) { // metros (haversine)
  const r = x => x * Math.PI / 180;
  const a = Math.sin(r(lat2 - lat1) / 2) ** 2 + Math.cos(r(lat1)) * Math.cos(r(lat2)) * Math.sin(r(lon2 - lon1) / 2) ** 2;
  return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
}

function zonaDe(lat, lon) { // primera zona cuyo polígono contiene el punto
  lat = parseFloat(lat); lon = parseFloat(lon);
  if (isNaN(lat) || isNaN(lon)) return null;
  return D.zonas.find(z => {
    let dentro = false;
    const p = z.coords;
    for (let i = 0, j = p.length - 1; i < p.length; j = i++) {
      if ((p[i].latitud > lat) !== (p[j].latitud > lat) &&
        lon < (p[j].longitud - p[i].longitud) * (lat - p[i].latitud) / (p[j].latitud - p[i].latitud) + p[i].longitud) dentro = !dentro;
    }
    return dentro;
  }) || null;
}

// tarifa base + por km entre centros de zona, por el factor del tipo de servicio, menos el descuento de la empresa
function tarifa(zo, zd, idTipo, idEmpresa) {
  const T = D.tarifa;
  const km = distancia(zo.latCentro, zo.lonCentro, zd.latCentro, zd.lonCentro) / 1000;
  const tipo = D.tipos.find(t => String(t.id) === String(idTipo));
  const empresa = D.empresas.find(e => e.idEmpresa === String(idEmpresa));
  let monto = Math.max(T.minimo, T.base + T.porKm * km) * (tipo ? tipo.factor : 1);
  if (empresa) monto *= 1 - empresa.descuento / 100;
  return (Math.round(monto * 10) / 10).toFixed(2);
}

const ocupado = (idConductor, salvo) => Object.keys(D.viajes).some(c => c !== salvo && D.viajes[c].idConductor === idConductor);

function cercanos(lat, lon, tipo) { // conductores libres a menos del radio, del tipo pedido
  lat = parseFloat(lat); lon = parseFloat(lon);
  if (isNaN(lat) || isNaN(lon)) return [];
  const filtrar = tipo != null && tipo !== '' && tipo !== '0' && tipo !== 'null';
  return D.conductores
    .filter(c => !ocupado(c.idConductor) && (!filtrar || c.tipo === String(tipo)))
    .map(c => [distancia(lat, lon, +c.coordinates[0], +c.coordinates[1]), c])
    .filter(([d]) => d <= D.tarifa.radioConductoresKm * 1000)
    .sort((a, b) => a[0] - b[0]).map(([, c]) => c);
}

function ahoraLima() {
  const f = o => new Intl.DateTimeFormat('es-PE', Object.assign({ timeZone: 'America/Lima' }, o)).format(new Date());
  return [f({ day: '2-digit', month: '2-digit', year: 'numeric' }), f({ hour: '2-digit', minute: '2-digit', hourCycle: 'h23' })];
}

function siguienteIdServicio() {
  let max = 0;
  D.clientes.forEach(c => c.historial.concat(c.rutas).forEach(h => { max = Math.max(max, +h.dserv_iddetalleservicio || 0); }));
  return String(max + 1);
}

// viaje terminado: entra al historial del cliente, el conductor queda libre
function finalizar(idCliente, monto) {
  const v = D.viajes[idCliente];
  if (!v) return;
  delete D.viajes[idCliente];
  const s = v.solicitud, c = cliente(idCliente);
  if (!c) return;
  const zo = zonaDe(s.latitud, s.longitud) || D.zonas.find(z => z.lugar === s.origin);
  const zd = zonaDe(s.Destlatitud, s.Destlongitud) || D.zonas.find(z => z.lugar === s.destine);
  let costo = monto != null && !isNaN(parseFloat(monto)) ? parseFloat(monto).toFixed(2)
    : zo && zd ? tarifa(zo, zd, s.typeService, c.idEmpresa) : (s.costo || '0.00');
  const [dia, hora] = ahoraLima();
  c.historial.unshift({ dserv_iddetalleservicio: siguienteIdServicio(), dserv_dia: dia, dserv_hora: hora,
    dserv_origen: zo ? zo.lugar : (s.origin || '-'), dserv_destino: zd ? zd.lugar : (s.destine || '-'),
    dserv_reforigen: s.refOrigin || '-', dserv_refdestino: s.refDestine || '-',
    dserv_latorigen: String(s.latitud), dserv_lonorigen: String(s.longitud), dserv_costo: costo });
}

const leerJson = d => { if (typeof d !== 'string') return d; try { return JSON.parse(d); } catch (e) { return null; } };
const si = ok => ({ success: ok });

// ---------- rutas HTTPS: PHP y Google (443), Node (3000) ----------
const lugarGoogle = l => ({ formatted_address: l.direccion, geometry: { location: { lat: l.lat, lng: l.lng } }, place_id: l.place_id });
const conEstado = (clave, lista) => ({ status: lista.length ? 'OK' : 'ZERO_RESULTS', [clave]: lista });

const google = {
  '/maps/api/geocode/json': p => {
    if (p.place_id) return conEstado('results', D.lugares.filter(l => l.place_id === p.place_id).map(lugarGoogle));
    const [lat, lng] = String(p.latlng || '').split(',').map(parseFloat);
    if (isNaN(lat) || isNaN(lng)) return { status: 'INVALID_REQUEST', results: [] };
    const l = D.lugares.reduce((a, b) => distancia(lat, lng, a.lat, a.lng) <= distancia(lat, lng, b.lat, b.lng) ? a : b);
    return conEstado('results', [lugarGoogle(l)]);
  },
  '/maps/api/place/autocomplete/json': p => {
    const q = normal(p.input).trim();
    return conEstado('predictions', !q ? [] : D.lugares.filter(l => normal(l.name).includes(q) || normal(l.direccion).includes(q))
      .map(l => ({ description: l.name + ', ' + l.direccion, place_id: l.place_id })));
  },
  '/maps/api/place/nearbysearch/json': p => {
    const [lat, lng] = String(p.location || '').split(',').map(parseFloat);
    const radio = parseFloat(p.radius) || 1000;
    if (isNaN(lat) || isNaN(lng)) return { status: 'INVALID_REQUEST', results: [] };
    return conEstado('results', D.lugares.map(l => [distancia(lat, lng, l.lat, l.lng), l]).filter(([d]) => d <= radio)
      .sort((a, b) => a[0] - b[0]).map(([, l]) => ({ name: l.name, vicinity: l.direccion, place_id: l.place_id, geometry: { location: { lat: l.lat, lng: l.lng } } })));
  }
};

function login(p, empresarial) {
  const c = D.clientes.find(x => x.usuario === p.usuario && x.clave === p.clave && (x.idEmpresa !== '0') === empresarial);
  if (!c) return { success: false, mensaje: 'Usuario o clave incorrectos' };
  if (empresarial && D.empresas.find(e => e.idEmpresa === c.idEmpresa).codigo !== p.codigo)
    return { success: false, mensaje: 'Código de empresa incorrecto' };
  return { success: true, idCliente: c.idCliente, idEmpresa: c.idEmpresa, mensaje: '' };
}

const php = Object.assign({
  '/ws/ws_cli_actualizarLugares.php': p => ({ success: true, lugares: D.zonas.filter(z => +z.mod > (+p.mod || 0)) }),
  '/ws/ws_cli_loginParticular.php': p => login(p, false),
  '/ws/ws_cli_loginEmpresarial.php': p => login(p, true),
  '/ws/ws_cli_registrarParticular.php': p => {
    const campos = ['nombres', 'apellidos', 'correo', 'celular', 'usuario', 'clave'];
    if (campos.some(k => !String(p[k] || '').trim())) return { success: false, mensaje: 'Complete todos los datos' };
    if (D.clientes.some(c => c.usuario === p.usuario)) return { success: false, mensaje: 'El usuario ya existe' };
    const c = { idCliente: String(Math.max(...D.clientes.map(x => +x.idCliente)) + 1), idEmpresa: '0', historial: [], rutas: [], reservas: [] };
    campos.forEach(k => { c[k] = p[k]; });
    D.clientes.push(c);
    return { success: true, idCliente: c.idCliente, mensaje: 'Registro exitoso' };
  },
  '/ws/ws_cli_recuperar.php': p => {
    const ok = D.clientes.some(c => normal(c.correo) === normal(p.correo).trim());
    return { success: ok, mensaje: ok ? 'Se envió su clave al correo' : 'Correo no registrado' };
  },
  '/ws/ws_tiposervicio.php': () => D.tipos.map(t => ({ id: t.id, nombre: t.nombre })),
  '/ws/ws_cli_actualizarTarifarioNuevo.php': p => {
    const zo = D.zonas.find(z => z.idLugar === p.origen), zd = D.zonas.find(z => z.idLugar === p.destino);
    return { monto: zo && zd ? tarifa(zo, zd, p.ideservicio, p.idempresa) : '0' };
  },
  '/ws/ws_cli_calificarConductor.php': p => {
    const t = conductor(p.idConductor), n = parseFloat(p.calificacion);
    if (!t || !cliente(p.idCliente) || isNaN(n)) return si(false);
    t.calification = Math.round((t.calification * t.votos + n) / ++t.votos * 10) / 10;
    return si(true);
  },
  '/ws/ws_cli_listarReservas.php': p => (cliente(p.idCliente) || { reservas: [] }).reservas,
  '/ws/ws_cli_guardarReserva.php': p => {
    const c = cliente(p.idCliente);
    if (!c || !p.fecha || !p.hora) return si(false);
    c.reservas.push({ fecha: p.fecha, hora: p.hora, costo: p.costo || '0.00', origen: p.origen, destino: p.destino, pasajero: p.pasajero || '-',
      refOrigen: p.refOrigen, refDestino: p.refDestino, latOrigen: p.latOrigen, lonOrigen: p.lonOrigen, destLatitud: p.destLatitud,
      desLongitud: p.desLongitud, resDetalleServicio: p.resDetalleServicio, tipoServicio: p.tipoServicio });
    return si(true);
  },
  // Billing stand-in: the charge is never made, the answer is always "2" (unpaid).
  '/stripe/stripe.php': p => {
    const s = io.sockets.sockets.get(sockets[String(p.idCliente)]);
    if (s) s.emit('successStripe', { success: '2', idTransaccion: '' });
    return { success: '2' };
  }
}, google);

const node = {
  '/estadoCliente': p => {
    const v = D.viajes[p.idCliente];
    if (!v) return [];
    return [Object.assign({}, conductor(v.idConductor), { stateConductor: v.estado, latOrigen: v.solicitud.latitud, lonOrigen: v.solicitud.longitud })];
  },
  '/getListConductorGeo': p => cercanos(p.latitud, p.longitud, p.typeMobile),
  '/historyClient': p => (cliente(p.idCliente) || { historial: [] }).historial,
  '/frequentClient': p => (cliente(p.idCliente) || { rutas: [] }).rutas,
  '/saveFrequentClient': p => {
    const c = cliente(p.idCliente), h = c && c.historial[0];
    if (!h) return si(false);
    if (!c.rutas.some(r => r.dserv_iddetalleservicio === h.dserv_iddetalleservicio)) c.rutas.unshift(Object.assign({}, h));
    return si(true);
  },
  '/removeFrequentClient': p => {
    let ok = false;
    D.clientes.forEach(c => { const n = c.rutas.length; c.rutas = c.rutas.filter(r => r.dserv_iddetalleservicio !== p.idServicio); ok = ok || c.rutas.length < n; });
    return si(ok);
  },
  '/dataAlertClient': p => (cliente(p.idCliente) || {}).alerta ||
    { alertName: '', alertEmail: '', alertCelPhone: '', stateCelPhone: '0', stateAlert: '0' },
  '/updateDataAlertClient': p => {
    const c = cliente(p.idCliente);
    if (!c) return si(false);
    c.alerta = {};
    ['alertName', 'alertEmail', 'alertCelPhone', 'stateCelPhone', 'stateAlert'].forEach(k => { c.alerta[k] = p[k] || ''; });
    return si(true);
  },
  '/control/reset': () => { cargar(); return { ok: true }; },
  // plays a dropped connection: the next request to that path is cut without an answer
  '/control/cortar': p => { D.cortes[p.ruta] = (D.cortes[p.ruta] || 0) + 1; return { ok: true }; },
  // plays the driver app: pushes the event to the client's socket and keeps the trip in step
  '/control/emit': (p, res) => {
    const id = String(p.idCliente), s = io.sockets.sockets.get(sockets[id]), v = D.viajes[id], datos = p.datos;
    if (!s || !p.evento) { res.statusCode = 404; return { ok: false }; }
    if (v && p.evento === 'getRespuestaSolicitudServicio') { if (String(datos) === '1') v.estado = 3; else if (String(datos) === '0') delete D.viajes[id]; }
    if (v && p.evento === 'getGeoConductor' && datos) conductor(v.idConductor).coordinates = [String(datos.latitud), String(datos.longitud)];
    if (v && p.evento === 'iniciarFinalizarServicioConductor') {
      if (String(datos) === '1') v.estado = 2;
      else if (String(datos) === '2') finalizar(id);
      else if (datos && String(datos.tipo) === '3') finalizar(id, datos.monto);
    }
    s.emit(p.evento, datos);
    return { ok: true };
  }
};

// params: query string and/or body (form-urlencoded, or JSON)
function decodificar(v) { // UTF-8, o ISO-8859-1 (el form de httpclient sin charset)
  v = v.replace(/\+/g, ' ');
  try { return decodeURIComponent(v); } catch (e) { return unescape(v); }
}
function form(s) {
  const p = {};
  s.split('&').filter(Boolean).forEach(par => { const i = par.indexOf('='); if (i < 0) p[decodificar(par)] = ''; else p[decodificar(par.slice(0, i))] = decodificar(par.slice(i + 1)); });
  return p;
}

function servir(rutas, fotos) {
  return (req, res) => {
    const trozos = [];
    req.on('data', t => trozos.push(t));
    req.on('end', () => {
      const url = req.url.split('?'), ruta = url[0], cuerpo = Buffer.concat(trozos).toString('utf8');
      let p = form(url.slice(1).join('?'));
      try { Object.assign(p, /json/.test(req.headers['content-type']) ? JSON.parse(cuerpo || '{}') : form(cuerpo)); } catch (e) { p = null; }
      res.on('finish', () => console.log(`${req.method} ${req.headers.host}${ruta} ${res.statusCode}`));
      if (D.cortes[ruta] > 0) { D.cortes[ruta]--; console.log(`${req.method} ${req.headers.host}${ruta} cortado`); return req.socket.destroy(); }
      const foto = fotos && ruta.startsWith('/fotosConductores/') && D.conductores.find(c => '/fotosConductores/' + c.photo === ruta);
      if (foto) { res.writeHead(200, { 'Content-Type': 'image/png' }); return res.end(fs.readFileSync(path.join(DATOS, 'conductor.png'))); }
      let r;
      if (!p) { res.statusCode = 400; r = { error: 'cuerpo no legible' }; }
      else if (!rutas[ruta]) { res.statusCode = 404; r = { error: 'no existe ' + ruta }; }
      else try { r = rutas[ruta](p, res); } catch (e) { console.error(e); res.statusCode = 500; r = { error: e.message }; }
      res.setHeader('Content-Type', 'application/json; charset=utf-8');
      res.end(JSON.stringify(r));
    });
  };
}

// ---------- servidores ----------
const tls = { key: fs.readFileSync(process.env.STUBS_KEY), cert: fs.readFileSync(process.env.STUBS_CERT) };
https.createServer(tls, servir(php, true)).listen(443, '127.0.0.1');
const servidorNode = https.createServer(tls, servir(node)).listen(3000, '127.0.0.1');
// The app's socket client (EIO3) garbles non-ASCII text sent over polling: the JSON goes out with
// \uXXXX escapes, so every packet is plain ASCII.
class Encoder extends parser.Encoder {
  encode(paquete) {
    return super.encode(paquete).map(p => typeof p === 'string' ? p.replace(/[\u007f-\uffff]/g, c => '\\u' + c.charCodeAt(0).toString(16).padStart(4, '0')) : p);
  }
}
const io = new Server(servidorNode, { allowEIO3: true, parser: { Encoder, Decoder: parser.Decoder } });

io.on('connection', s => {
  console.log(`socket ${s.id} conectado`);
  s.onAny(ev => console.log(`socket ${s.id} ${ev}`));
  s.on('setUpdateSocketCliente', d => {
    const o = leerJson(d);
    if (!o || o.idCliente == null) return s.emit('respUpdateSocketCliente', 'false');
    s.data.idCliente = String(o.idCliente);
    sockets[s.data.idCliente] = s.id;
    s.emit('respUpdateSocketCliente', 'true');
  });
  s.on('getListConductorGeo', d => {
    const o = leerJson(d) || {};
    cercanos(o.latitud, o.longitud, o.typeMobile).forEach(t => s.emit('listaTaxiAceptado', t));
  });
  s.on('aceptarServicioConductor', (d, ack) => {
    const o = leerJson(d) || {}, id = String(o.idCliente || s.data.idCliente), t = conductor(o.idConductor);
    const ok = !!t && !ocupado(t.idConductor, id);
    if (ok) D.viajes[id] = { idConductor: t.idConductor, solicitud: o, estado: 4 };
    if (typeof ack === 'function') ack(ok ? '1' : '0');
  });
  s.on('avisoAbortarSolicitud', d => {
    const o = leerJson(d) || {};
    const id = s.data.idCliente;
    if (D.viajes[id] && D.viajes[id].idConductor === String(o.idConductor)) delete D.viajes[id];
  });
  s.on('disconnect', () => { if (sockets[s.data.idCliente] === s.id) delete sockets[s.data.idCliente]; });
});
console.log('stand-in: web and maps 443, node 3000, over TLS');
